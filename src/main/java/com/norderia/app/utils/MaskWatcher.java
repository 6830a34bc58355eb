/*
 * Keeps typed text in step with a mask, where '#' stands for a typed character and any other mask
 * character is added automatically as the text grows; buildCpf supplies the pattern
 * ###.###.###-##.
 */
package com.norderia.app.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class MaskWatcher implements TextWatcher {

    private boolean isRunning = false;
    private boolean isDeleting = false;
    private final String mask;

    public MaskWatcher(String mask) {
        this.mask = mask;
    }

    public static MaskWatcher buildCpf(){

        return new MaskWatcher("###.###.###-##");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        isDeleting = count > after;
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (isRunning || isDeleting){

            return;
        }

        isRunning = true;

        int len = s.length();
        // With the CPF mask, typing 123 gives len 3, and the '.' at mask index 3 is appended. If
        // the text reaches 1234 without it, the '.' is inserted before the 4.
        if(len < mask.length()){

            if( mask.charAt(len) != '#'){

               s.append(mask.charAt(len));
            }else if( len > 0 && mask.charAt(len - 1) != '#'){

                s.insert(len - 1, mask, len - 1, len);
            }
        }

        isRunning = false;
    }
}
