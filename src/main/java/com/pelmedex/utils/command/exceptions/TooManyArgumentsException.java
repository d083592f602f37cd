/*
 * A command error whose fixed message reports too many arguments were given.
 */
package com.pelmedex.utils.command.exceptions;

public class TooManyArgumentsException extends CommandException
{
    public TooManyArgumentsException()
    {
        super("Too many arguments");
    }
}
