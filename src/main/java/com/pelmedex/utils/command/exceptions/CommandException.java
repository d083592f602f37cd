package com.pelmedex.utils.command.exceptions;

/**
 * The message is sent to the command's sender in red.
 */
public class CommandException extends Exception
{
    public CommandException(String message)
    {
        super(message);
    }
}
