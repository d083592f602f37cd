/*
 * A command error whose fixed message reports too few arguments were given.
 */
package com.pelmedex.utils.command.exceptions;

public class TooFewArgumentsException extends CommandException
{
    public TooFewArgumentsException()
    {
        super("Too few arguments");
    }
}
