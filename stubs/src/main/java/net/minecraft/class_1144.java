// Stand-in for Minecraft 1.20.1's class_1144 (SoundManager): no audio, keeps what was played and stopped.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    public final List<class_1113> played = new ArrayList<>();
    public final List<class_1113> playing = new ArrayList<>();
    public final List<class_1113> stopped = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        played.add(sound);
        playing.add(sound);
    }

    public void method_4870(class_1113 sound) {
        if (playing.remove(sound)) {
            stopped.add(sound);
        }
    }

    /** Stops every playing sound with that id (any id when null) in that category (any when null). */
    public void method_4875(class_2960 id, class_3419 category) {
        for (class_1113 sound : List.copyOf(playing)) {
            if ((id == null || id.equals(sound.method_4775())) && (category == null || category == sound.method_4774())) {
                method_4870(sound);
            }
        }
    }
}
