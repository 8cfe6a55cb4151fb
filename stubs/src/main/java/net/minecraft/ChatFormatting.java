// Stand-in for the host's ChatFormatting: only the constants the mod uses, with their section-sign codes.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Six constants only; the real enum has more.
     */
    AQUA('b'), DARK_GRAY('8'), GOLD('6'), GRAY('7'), RED('c'), WHITE('f');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    public char getChar() { return code; }

    @Override public String toString() { return "\u00a7" + code; }
}
