/* Stand-in host: not Brigadier's code. A piece of text shown to the user. */
package com.mojang.brigadier;

public interface Message {
    String getString();
}
