package com.pelmedex.utils.command;

/**
 * The senders that a command takes. LOCATABLE takes a sender with a place in a world: an entity,
 * such as a player, or a command block.
 */
public enum CommandType
{
    ANY, PLAYER, CONSOLE, BLOCK, LOCATABLE
}
