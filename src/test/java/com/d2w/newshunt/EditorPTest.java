package com.d2w.newshunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditorPTest {

    /** Opens editorP for the entry as the app does and waits until Post is enabled. */
    private static editorP open(String tm) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editorP.class).putExtra("tm", tm);
        editorP editor = Robolectric.buildActivity(editorP.class, intent).setup().get();
        settle(() -> editor.pbtn.isEnabled());
        return editor;
    }

    /** Runs the main looper until done, while editorP's background work goes on. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void opensNewEntrySignedInWithFiveCategories() throws Exception {
        editorP editor = open("j1");
        assertEquals(1, editor.authenticated);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(5, editor.spin.getCount());
        assertEquals("Entertainment", editor.spin.getItemAtPosition(4));
        assertEquals(2, editor.type);
    }
}
