/*
 * A command error whose fixed message says the command is not implemented.
 */
package com.pelmedex.utils.command.exceptions;

public class NotImplementedException extends CommandException
{
    public NotImplementedException()
    {
        super("This command has not been implemented.");
    }
}
