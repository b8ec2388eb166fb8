package com.sydetor.core;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * Replaces the mod's own jar once the game has let go of it, keeping the replaced jar in a
 * {@code previous} folder. The scheduled move goes through a small batch script; the paths arrive
 * in environment variables, never on the command line, because a path can contain characters that
 * break cmd.exe quoting.
 */
public interface FileSwapper {

    /**
     * Arranges for {@code waiting} to take the place of {@code old} as {@code target}, with the old
     * jar moved into {@code previous}.
     */
    void swap(Path old, Path waiting, Path target, Path previous) throws IOException;

    /**
     * The batch script's source. Instead of deleting the old jar it moves it into {@code previous}
     * first, so a failed placement can restore it. The four paths come in as environment variables.
     */
    static String batchScript() {
        // CRLF line endings are used because cmd.exe parses batch files line by line and can
        // misread LF-only files.
        return String.join("\r\n",
                "@echo off",
                "setlocal EnableExtensions",
                "rem CRAFT AI: puts a downloaded update in place once Minecraft has let go of the old mod jar.",
                "rem The paths come in SYDETOR_OLD, SYDETOR_WAITING, SYDETOR_TARGET and SYDETOR_PREVIOUS, never on the command line.",
                "if \"%SYDETOR_TRIES%\"==\"\" set SYDETOR_TRIES=120",
                "if not exist \"%SYDETOR_WAITING%\" exit /b 1",
                "if not exist \"%SYDETOR_PREVIOUS%\\\" mkdir \"%SYDETOR_PREVIOUS%\" >nul 2>&1",
                "for %%F in (\"%SYDETOR_OLD%\") do set \"OLDNAME=%%~nxF\"",
                "set /a tries=0",
                ":wait",
                "if not exist \"%SYDETOR_OLD%\" goto place",
                "move /Y \"%SYDETOR_OLD%\" \"%SYDETOR_PREVIOUS%\\\" >nul 2>&1",
                "if not exist \"%SYDETOR_OLD%\" goto place",
                "set /a tries+=1",
                "if %tries% GEQ %SYDETOR_TRIES% goto giveup",
                "ping -n 2 127.0.0.1 >nul",
                "goto wait",
                ":place",
                "set /a tries=0",
                ":placeagain",
                "move /Y \"%SYDETOR_WAITING%\" \"%SYDETOR_TARGET%\" >nul 2>&1",
                "if exist \"%SYDETOR_TARGET%\" if not exist \"%SYDETOR_WAITING%\" exit /b 0",
                "set /a tries+=1",
                "if %tries% GEQ 10 goto restore",
                "ping -n 2 127.0.0.1 >nul",
                "goto placeagain",
                ":restore",
                "if exist \"%SYDETOR_PREVIOUS%\\%OLDNAME%\" move /Y \"%SYDETOR_PREVIOUS%\\%OLDNAME%\" \"%SYDETOR_OLD%\" >nul 2>&1",
                "del \"%SYDETOR_WAITING%\" >nul 2>&1",
                "exit /b 1",
                ":giveup",
                "del \"%SYDETOR_WAITING%\" >nul 2>&1",
                "exit /b 1",
                "");
    }

    /**
     * The command that runs the script at {@code scriptCopy}, with the four paths in its
     * environment. A script path with a percent sign or a quote is refused, since cmd.exe's
     * quoting cannot carry it.
     */
    static SwapCommand command(Path scriptCopy, Path old, Path waiting, Path target, Path previous) throws IOException {
        String copy = scriptCopy.toString();
        // Percent would expand inside cmd and a quote would end the quoted argument, so either one
        // is refused before anything runs.
        if (copy.indexOf('%') >= 0 || copy.indexOf('"') >= 0) {
            throw new IOException("the folder name has a character the Windows command line cannot carry: " + copy);
        }
        // "cmd /s /c" strips the outermost quotes, so the quoted path is wrapped in another pair and
        // a path holding spaces still runs.
        return new SwapCommand(
                List.of("cmd", "/d", "/s", "/c", "\"\"" + copy + "\"\""),
                Map.of("SYDETOR_OLD", old.toString(), "SYDETOR_WAITING", waiting.toString(),
                        "SYDETOR_TARGET", target.toString(), "SYDETOR_PREVIOUS", previous.toString()));
    }

    /**
     * The command a swap runs and the paths it travels in.
     */
    record SwapCommand(List<String> arguments, Map<String, String> environment) {
    }

    /**
     * The swapper that runs the swap from a shutdown hook, after the game has exited.
     */
    static FileSwapper defaultSwapper() {
        // The hook runs at JVM exit, by which point the game has begun releasing its hold on the
        // jar.
        return new ScriptSwapper(ScriptSwapper::launch,
                runnable -> Runtime.getRuntime().addShutdownHook(new Thread(runnable, "sydetor-update-swap")));
    }
}
