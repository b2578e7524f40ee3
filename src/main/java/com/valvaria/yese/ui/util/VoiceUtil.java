/*
 * Formats a voice clip's duration for a message bubble by padding the number with full-width
 * spaces. It uses more padding as the duration grows, so the bubble widens in steps.
 */
package com.valvaria.yese.ui.util;

import android.widget.TextView;

public class VoiceUtil {

    /**
     * The steps are above 40, 20, 10, 4 and 3. For 30 the text is four spaces, then 30, two
     * apostrophes and five spaces.
     */
    public static void controlLengthLeft(int audioTime,TextView message_edit_voice_length){
        if(audioTime>40){
            message_edit_voice_length.setText("　　　　　"+audioTime+"''　　　　　　");
        }else if(audioTime>20){
            message_edit_voice_length.setText("　　　　"+audioTime+"''　　　　　");
        }else if(audioTime>10){
            message_edit_voice_length.setText("　　　"+audioTime+"''　　　　");
        }else if(audioTime>4){
            message_edit_voice_length.setText("　　"+audioTime+"''　　　");
        }else if(audioTime>3){
            message_edit_voice_length.setText("　"+audioTime+"''　　");
        }else{
            message_edit_voice_length.setText("　"+audioTime+"''　");
        }
    }

    /**
     * Uses the same steps as the left variant, but one space moves from the end to the front,
     * except at 3 or below.
     */
    public static void controlLengthRight(int audioTime,TextView message_edit_voice_length){
        if(audioTime>40){
            message_edit_voice_length.setText("　　　　　　"+audioTime+"''　　　　　");
        }else if(audioTime>20){
            message_edit_voice_length.setText("　　　　　"+audioTime+"''　　　　");
        }else if(audioTime>10){
            message_edit_voice_length.setText("　　　　"+audioTime+"''　　　");
        }else if(audioTime>4){
            message_edit_voice_length.setText("　　　"+audioTime+"''　　");
        }else if(audioTime>3){
            message_edit_voice_length.setText("　　"+audioTime+"''　");
        }else {
            message_edit_voice_length.setText("　"+audioTime+"''　");
        }
    }


}
