/*
 * A command error whose fixed message says the command is player-only.
 */
package com.pelmedex.utils.command.exceptions;

public class PlayerOnlyException extends CommandException
{
    public PlayerOnlyException()
    {
        super("This command is player-only");
    }
}
