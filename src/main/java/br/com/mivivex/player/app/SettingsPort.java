/*
 * Supplies the current, pending, backup and download locations used by the player.
 */
package br.com.mivivex.player.app;

import java.io.File;

public interface SettingsPort {
    File midiasDir();
    File midiasPendentesDir();
    File midiasOldDir();
    File downloadPath();
}
