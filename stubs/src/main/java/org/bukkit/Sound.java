// Stand-in for the Bukkit API (stubs/): the sounds that the plug-in's config.yml names.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    BLOCK_NOTE_BLOCK_PLING,
    UI_TOAST_CHALLENGE_COMPLETE
}
