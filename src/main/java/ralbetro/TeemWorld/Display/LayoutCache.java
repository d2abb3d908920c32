package ralbetro.TeemWorld.Display;

/**
 * Layout state of a canvas that HpTerminal renews whenever its bounds or column count change.
 * Nothing reads it back, so it holds no members.
 */
public class LayoutCache
{
}
