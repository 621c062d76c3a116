/*
 * Drives the editorP screen under Robolectric against the in-memory database and on-disk storage,
 * checking sign-in, cover picking and the posting of articles to the entry NewsHunt/Bengali/<tm>.
 * open waits until Post is enabled. settle alternates short sleeps with main-looper idles, because
 * results arrive as posted callbacks. post fills the form, picks a cover and waits for success;
 * stored and download then read back the database child and the file its link names. Each test
 * uses its own entry key.
 */
package com.d2w.newshunt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        // At most 1000 rounds of 10 ms, about ten seconds. The sleep lets background threads
        // progress, and the idle then runs what they posted, such as database and storage listener
        // callbacks.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the last round fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** Clicks the cover button and answers the chooser with a picture file. */
    private static void pickCover(editorP editor) throws Exception {
        editor.findViewById(R.id.cover).performClick();
        ShadowActivity activity = shadowOf(editor);
        ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File picture = new File(editor.getCacheDir(), "cover.png");
        // Only a four-byte PNG signature is written, not a whole picture.
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        activity.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Chooses the category, writes the article, picks a cover and posts it. */
    private static void post(editorP editor, int category, String title, String body) throws Exception {
        editor.spin.setSelection(category);
        shadowOf(Looper.getMainLooper()).idle();
        editor.titleEdit.setText(title);
        editor.contentEdit.setText(body);
        pickCover(editor);
        editor.pbtn.performClick();
        // Success is judged by the suc view appearing.
        settle(() -> editor.suc.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, editor.pbtn.getVisibility());
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
    }

    /** What the database holds under the entry's child. */
    private static String stored(String tm, String name) {
        // The value stays null if nothing is stored at the path.
        String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference().child("NewsHunt").child("Bengali").child(tm).child(name)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        value[0] = dataSnapshot.getValue(String.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        // addListenerForSingleValueEvent delivers onDataChange through the main looper, so without
        // this idle value[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private static byte[] download(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String article(String title, String link, String body) {
        // For title t, link L and body b, splitting on songoku yields tdevild, Ldevild, and the
        // body with its fixed prefix and suffix.
        return title + "devildsongoku" + link + "devildsongoku" + "নিউজহান্ট ডেস্ক : " + body + "। খবর সংগৃহীত ।devild";
    }

    @Test
    public void opensNewEntrySignedInWithFiveCategories() throws Exception {
        editorP editor = open("new");
        // A fresh entry gives an anonymous sign-in, five categories with Entertainment last, and
        // type 2.
        assertEquals(1, editor.authenticated);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(5, editor.spin.getCount());
        assertEquals("Entertainment", editor.spin.getItemAtPosition(4));
        assertEquals(2, editor.type);

        // An existing entry whose article file cannot be downloaded: the screen reports it and Post stays off.
        FirebaseDatabase.getInstance().getReference().child("NewsHunt").child("Bengali").child("gone")
                .child("News").setValue(Uri.fromFile(new File(editor.getCacheDir(), "gone.txt")).toString());
        editorP gone = Robolectric.buildActivity(editorP.class,
                new Intent(RuntimeEnvironment.getApplication(), editorP.class).putExtra("tm", "gone")).setup().get();
        settle(() -> "Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gone.pbtn.isEnabled());
    }

    @Test
    public void pickedCoverIsShownAndKeptCancelledPickIsRefused() throws Exception {
        editorP editor = open("cover");
        pickCover(editor);
        assertEquals(View.VISIBLE, editor.cvimg.getVisibility());
        // datab starts with 0xFF 0xD8, the JPEG start marker, though the picked file held PNG
        // bytes.
        assertEquals((byte) 0xFF, editor.datab[0]);
        assertEquals((byte) 0xD8, editor.datab[1]);

        editor.findViewById(R.id.cover).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postsFirstArticleOfNewEntry() throws Exception {
        editorP editor = open("first");
        editor.pbtn.performClick();
        // Post without a cover only shows a toast asking for one.
        assertEquals("Select your Cover Photo", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, editor.pbtn.getVisibility());

        // A failed upload shows Post again, and the retry below goes through.
        File storage = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/coverurl");
        File aside = new File(storage.getPath() + ".aside");
        // The result is ignored, because the folder may not exist yet.
        storage.renameTo(aside);
        try {
            storage.getParentFile().mkdirs();
            assertTrue(storage.createNewFile());
            pickCover(editor);
            editor.pbtn.performClick();
            settle(() -> editor.pbtn.getVisibility() == View.VISIBLE);
            assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        } finally {
            storage.delete();
            aside.renameTo(storage);
        }
        post(editor, 3, "নতুন খবর", "আজকের খবর");
        assertEquals(article("নতুন খবর", editor.imageLink, "আজকের খবর"),
                new String(download(stored("first", "News")), StandardCharsets.UTF_8));
        assertArrayEquals(editor.datab, download(editor.imageLink));
        // Counter holds five slots joined by devild, one per category, then songoku and a number.
        // Post 0 in category 3 fills the fourth slot with 0p, and the other slots stay no.
        assertEquals("nodevildnodevildnodevild0pdevildnodevildsongoku0", stored("first", "Counter"));
    }

    @Test
    public void postsToExistingEntryAndRebuildsCounter() throws Exception {
        editorP first = open("existing");
        post(first, 0, "one", "first");
        editorP second = open("existing");
        // An entry that already has an article opens with type 1.
        assertEquals(1, second.type);
        post(second, 1, "two", "second");
        String[] sections = article("one", first.imageLink, "first").split("songoku");
        String[] added = article("two", second.imageLink, "second").split("songoku");
        // Sections merge in order: titles and links are appended with their devild, and bodies are
        // joined by a line separator, giving onedevildtwodevildsongoku and so on.
        assertEquals(sections[0] + added[0] + "songoku" + sections[1] + added[1] + "songoku"
                        + sections[2] + System.lineSeparator() + added[2],
                new String(download(stored("existing", "News")), StandardCharsets.UTF_8));
        // Post n puts np at the front of its category's slot and ends the Counter with n: post 0
        // went to slot 0, and post 1 to slot 1.
        assertEquals("0pdevild1pdevildnodevildnodevildnodevildsongoku1", stored("existing", "Counter"));

        post(open("existing"), 1, "three", "third");
        // Post 2 in category 1 goes in front of 1p, giving 2p1p, and the trailing number becomes
        // 2.
        assertEquals("0pdevild2p1pdevildnodevildnodevildnodevildsongoku2", stored("existing", "Counter"));
    }
}
