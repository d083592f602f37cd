/*
 * A command error whose fixed message says the command is console-only.
 */
package com.pelmedex.utils.command.exceptions;

public class ConsoleOnlyException extends CommandException
{
    public ConsoleOnlyException()
    {
        super("This command is console-only");
    }
}
