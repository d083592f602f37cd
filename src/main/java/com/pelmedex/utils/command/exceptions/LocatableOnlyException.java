/*
 * A command error whose fixed message says the command is ingame-only.
 */
package com.pelmedex.utils.command.exceptions;

public class LocatableOnlyException extends CommandException
{
    public LocatableOnlyException()
    {
        super("This command is ingame-only");
    }
}
