// Stand-in for Brigadier's CommandSyntaxException: typed text that names no runnable command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
