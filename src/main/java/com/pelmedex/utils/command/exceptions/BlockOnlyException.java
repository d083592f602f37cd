/*
 * A command error whose fixed message says the command is block-only.
 */
package com.pelmedex.utils.command.exceptions;

public class BlockOnlyException extends CommandException
{
    public BlockOnlyException()
    {
        super("This command is block-only");
    }
}
