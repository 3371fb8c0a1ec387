/*
 * Holds one theme sound entry as three strings: a name, an audio value and an audio path. They are
 * set either through the three-argument constructor or through the setters; the no-argument
 * constructor leaves all three null.
 */
package com.engine.parser.lib.theme;

public class ThemeAudio {
    private String mName;
    private String mAudio;
    private String mAudioPath;
    
    public ThemeAudio() {
        
    }
    
    public ThemeAudio(String name, String audio, String audioPath) {
        mName = name;
        mAudio = audio;
        mAudioPath = audioPath;
    }
    
    public void setName(String name) {
        mName = name;
    }
    public String getName() {
        return mName;
    }
    public void setAudio(String audio) {
        mAudio = audio;
    }
    public String getAudio() {
        return mAudio;
    }
    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }
    public String getAudioPath() {
        return mAudioPath;
    }
}
