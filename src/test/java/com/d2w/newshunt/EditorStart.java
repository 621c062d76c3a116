/*
 * Opens editorP the way EditorPTest does, but prints instead of asserting: each app-owned view of
 * the screen becomes one line, depth first, followed by the latest toast if any. The wait for Post
 * gives up silently after about ten seconds, so the print shows whatever state was reached. tm
 * defaults to 1.
 */
package com.d2w.newshunt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the host here. It opens editorP for the entry -Dtm=KEY as the app's
 * other screens do, lets it settle until Post is enabled, and prints the screen as text.
 * Run with: mvn -q test -Dtest=EditorStart -Dtm=KEY
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStart {

    @Test
    public void start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editorP.class)
                .putExtra("tm", System.getProperty("tm", "1"));
        editorP editor = Robolectric.buildActivity(editorP.class, intent).setup().get();
        for (int i = 0; i < 1000 && !editor.pbtn.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(editor.findViewById(android.R.id.content));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private static void print(View view) {
        // Views without an id, and views with framework ids such as the content root, are not
        // printed themselves, but their children still are.
        if (view.getId() != View.NO_ID && view.getResources().getResourcePackageName(view.getId())
                .equals(view.getContext().getPackageName())) {
            String shown = "";
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Buttons are TextViews too, so they show their label; an empty field shows its
                // hint instead.
                shown = text.length() > 0 ? " text \"" + text.getText() + "\"" : " hint \"" + text.getHint() + "\"";
            } else if (view instanceof Spinner) {
                Spinner spinner = (Spinner) view;
                shown = " selected \"" + spinner.getSelectedItem() + "\" of " + spinner.getCount();
            }
            // Anything not VISIBLE, including INVISIBLE, prints as gone.
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + shown
                    + (view.getVisibility() == View.VISIBLE ? " shown" : " gone")
                    + (view.isEnabled() ? " enabled" : " disabled"));
        }
        if (view instanceof ViewGroup) {
            // Children print in layout order after their parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
