/*
 * Describes one playable audio item, local or remote, with optional lyric text, and can be passed
 * between components as a Parcelable. Identity rests on the display name and the two paths. Lyric
 * text is parsed lazily into a cached sentence list, which setLrcContent invalidates. As a
 * CharSequence it exposes the display name, so it can be shown directly where text is expected.
 */
package com.dalranix.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlayAudio implements Parcelable, CharSequence {
    private String display;
    private String localPath;
    private String localLrc;
    private String lrcContent;
    private String remoteUrl;
    private ArrayList<LrcSentence> sentences;

    /**
     * Builds an item with remoteUrl left null; RemotePlayAudio is the mirror case, with localPath
     * left null.
     */
    public static PlayAudio LocalPlayAudio(String display, String localPath) {
        PlayAudio playAudio = new PlayAudio();
        playAudio.display = display;
        playAudio.localPath = localPath;
        return playAudio;
    }

    public static PlayAudio RemotePlayAudio(String display, String remoteUrl) {
        PlayAudio playAudio = new PlayAudio();
        playAudio.display = display;
        playAudio.remoteUrl = remoteUrl;
        return playAudio;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalLrc() {
        return localLrc;
    }

    public void setLocalLrc(String localLrc) {
        this.localLrc = localLrc;
    }

    public String getLrcContent() {
        return lrcContent;
    }

    public void setLrcContent(String lrcContent) {
        this.lrcContent = lrcContent;
        // Dropping the cache makes the next getLrcSentences call parse the new text.
        this.sentences = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlayAudio)) return false;

        PlayAudio playAudio = (PlayAudio) o;

        if (display != null ? !display.equals(playAudio.display) : playAudio.display != null)
            return false;
        if (localPath != null ? !localPath.equals(playAudio.localPath) : playAudio.localPath != null)
            return false;
        if (remoteUrl != null ? !remoteUrl.equals(playAudio.remoteUrl) : playAudio.remoteUrl != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = display != null ? display.hashCode() : 0;
        result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
        result = 31 * result + (remoteUrl != null ? remoteUrl.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order must match the read order in CREATOR. The parsed sentence cache is not
        // written; the receiving copy rebuilds it from lrcContent on demand.
        parcel.writeString(display);
        parcel.writeString(localPath);
        parcel.writeString(localLrc);
        parcel.writeString(lrcContent);
        parcel.writeString(remoteUrl);
    }

    public static final Creator<PlayAudio> CREATOR = new Creator<PlayAudio>() {
        @Override
        public PlayAudio createFromParcel(Parcel source) {
            PlayAudio playAudio = new PlayAudio();
            playAudio.display = source.readString();
            playAudio.localPath = source.readString();
            playAudio.localLrc = source.readString();
            playAudio.lrcContent = source.readString();
            playAudio.remoteUrl = source.readString();
            return playAudio;
        }

        @Override
        public PlayAudio[] newArray(int size) {
            return new PlayAudio[size];
        }
    };

    /**
     * Parses lrcContent once and caches the result until setLrcContent. Each line is split on
     * '|' into 2 or 3 fields, for example "a|b" becomes LrcSentence("a","b",""). Lines whose first
     * field is "headline" or "question" are skipped. Any failure, such as a null lrcContent, returns an empty list and
     * caches nothing.
     */
    public List<LrcSentence> getLrcSentences() {
        try {
            if (sentences == null) {
                ArrayList<LrcSentence> sentences = new ArrayList<LrcSentence>();
                for (String s : getLrcContent().split("\n")) {
                    // String.split drops trailing empty fields, so "a|b|" yields two fields and an
                    // empty third value, while "x" or "a|b|c|d" is skipped. Lines ending in \r
                    // keep that character in their last field.
                    String[] es = s.split("\\|");
                    if ((es.length == 2 || es.length == 3)
                            && !("headline").equals(es[0]) && !("question").equals(es[0])) {
                        if (es.length == 2)
                            sentences.add(new LrcSentence(es[0], es[1], ""));
                        else
                            sentences.add(new LrcSentence(es[0], es[1], es[2]));
                    }
                }
                this.sentences = sentences;
            }
            // Selection flags are cleared on every call, cached list included, so callers share
            // one list instance whose selection never survives a fresh call.
            for (LrcSentence sentence : sentences) {
                sentence.setSelected(false);
            }
            return sentences;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<LrcSentence>();
    }

    @Override
    public int length() {
        // The CharSequence methods delegate to display; with a null display, length is 0 and
        // subSequence returns "", while charAt returns the zero char.
        if (display != null) {
            return display.length();
        }
        return 0;
    }

    @Override
    public char charAt(int i) {
        if (display != null) {
            return display.charAt(i);
        }
        return 0;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        if (display != null) {
            return display.subSequence(start, end);
        }
        return "";
    }

    @Override
    public String toString() {
        return display == null ? "" : display;
    }
}
