/* Stand-in host: not Brigadier's code. Marker for the kind of a CommandSyntaxException. */
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
