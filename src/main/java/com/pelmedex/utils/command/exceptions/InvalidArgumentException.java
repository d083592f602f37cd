package com.pelmedex.utils.command.exceptions;

/**
 * The message says which argument is wrong.
 */
public class InvalidArgumentException extends CommandException
{
    public InvalidArgumentException(String message)
    {
        super(message);
    }
}
