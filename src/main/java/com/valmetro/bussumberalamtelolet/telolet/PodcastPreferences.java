package com.valmetro.bussumberalamtelolet.telolet;

import android.content.Context;

final class PodcastPreferences {
    static PlayerType getPlayerType(Context context) {
        // Reads the saved player type from the app's private preferences, defaulting to STREAM.
        // The stored string must be a PlayerType constant name, or valueOf throws.
        return PlayerType.valueOf(context.getSharedPreferences("com.valmetro.bussumberalamtelolet.telolet.PodcastPreferences", Context.MODE_PRIVATE)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
