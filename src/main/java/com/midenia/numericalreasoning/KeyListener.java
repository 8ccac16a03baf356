package com.midenia.numericalreasoning;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class KeyListener implements android.content.DialogInterface.OnKeyListener{
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
        // Если нажата кнопка MENU или SEARCH вернемт true
        // в результате в блоке создания диалога метод setOnKeyListener
        // полученное событие не обработается
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        // Returning false leaves other keys, including BACK, to the default handling.
        return false;
    }
}
