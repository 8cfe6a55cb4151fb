package syvilor.launcher;

/** What the launcher handed over: the session to continue and where its API lives. */
public record LauncherHandoff(String sessionId, String gameToken, String playerName, String apiBaseUrl) {}
