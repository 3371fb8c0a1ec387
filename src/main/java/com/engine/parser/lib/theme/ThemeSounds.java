/*
 * Groups a name and a tone sequence with a list of ThemeAudio entries.
 */
package com.engine.parser.lib.theme;

import java.util.ArrayList;
import java.util.List;

public class ThemeSounds {
    private String mName;
    private String mToneSequence;
    /**
     * Public as well as returned by getAudioList, so callers can change the list directly.
     */
    public List<ThemeAudio> mAudioList;
    
    /**
     * Starts with an empty list, whereas the three-argument constructor and setAudioList store the
     * given list as is, which may be null.
     */
    public ThemeSounds() { 
        mAudioList = new ArrayList<ThemeAudio>();
    }
    
    public ThemeSounds(String name, String toneSequence, List<ThemeAudio> list) {
        mName = name;
        mToneSequence = toneSequence;
        mAudioList = list;
    }
    
    public void setName(String name) {
        mName = name;
    }
    public String getName() {
        return mName;
    }
    public void setToneSequence(String seq) {
        mToneSequence = seq;
    }
    public String getToneSequence() {
        return mToneSequence;
    }
    public void setAudioList(List<ThemeAudio> list) {
        mAudioList = list;
    }
    public List<ThemeAudio> getAudioList() {
        return mAudioList;
    }

}
