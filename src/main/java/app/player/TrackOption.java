/*
 * Value object for one selectable track: a label, its Tracks.Group and an index within that group.
 * equals compares all three and hashCode combines the same three.
 */
package app.player;

import com.google.android.exoplayer2.Tracks;

import java.util.Objects;

public final class TrackOption {

    public final String label;
    public final Tracks.Group group;
    public final int trackIndex;

    public TrackOption(String label, Tracks.Group group, int trackIndex) {
        this.label = label;
        this.group = group;
        this.trackIndex = trackIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrackOption)) {
            return false;
        }
        TrackOption other = (TrackOption) o;
        if (!Objects.equals(label, other.label)) {
            return false;
        }
        if (!Objects.equals(group, other.group)) {
            return false;
        }
        return trackIndex == other.trackIndex;
    }

    @Override
    public int hashCode() {
        // hashCode needs a non-null label, while group may be null. For example, the result is
        // ((label hash times 31 plus group hash) times 31) plus trackIndex.
        int result = label.hashCode() * 31;
        result = (result + (group == null ? 0 : group.hashCode())) * 31;
        return Integer.hashCode(trackIndex) + result;
    }

    @Override
    public String toString() {
        return "TrackOption(label=" + label + ", group=" + group + ", trackIndex=" + trackIndex + ")";
    }
}
