/*
 * Lets a user write one article with a cover image and add it to the realtime-database entry at
 * NewsHunt/Bengali/<tm>, signing in anonymously when no user is present. On open the entry is read
 * once: if it has a News link, DownloadNews fetches that file into news.txt and reads the Counter;
 * otherwise the entry is treated as new. The post button is enabled once that data is ready.
 * Posting runs UploadCover, which uploads the compressed cover and writes the combined news.txt,
 * and then UploadNews, which uploads that file and writes the News link and Counter. The fields
 * type, parts, counts, datab and newsFile carry state between these asynchronous steps, so they
 * must be filled before pst runs.
 */
package com.d2w.newshunt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Editor for one Bengali news entry, keyed by the "tm" extra. If the entry already has a News file
 * link, that file is downloaded and the new article goes after the existing ones (type 1).
 * Otherwise a fresh file and counter are created (type 2).
 */
public class editorP extends AppCompatActivity {

    /**
     * The "tm" extra, used as the key of the edited entry in every database path; it is "" when
     * the extra is absent.
     */
    String timeStamp;
    DatabaseReference rootRef;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    /**
     * JPEG bytes of the picked cover, set in onActivityResult; pst refuses to post while this is
     * null.
     */
    byte[] datab;

    /**
     * Per-session storage folder set in onCreate; both the cover and the text file are uploaded
     * under it.
     */
    private StorageReference mStorageRef;
    /**
     * imageLink starts empty and is set to the cover's download URL before the file is written;
     * newsLink is the existing file's URL and textLink the uploaded file's URL.
     */
    String newsLink,rawText,imageLink = "",textLink;
    /**
     * parts holds the downloaded file's three songoku-separated sections; head, imgs and newsParts
     * are those sections split on devild.
     */
    String[] parts,head,imgs,newsParts;
    File newsFile;
    /**
     * type is 1 when the entry already has a News link, 2 when it has none, and 0 until the first
     * database read returns; loaded becomes 1 once the download is written.
     */
    int loaded,type;
    int catg,count;
    /**
     * New running total of the Counter, computed in UploadNews for type 1 only.
     */
    int pcounts;
    /**
     * counts is the raw Counter string read by DownloadNews; rebuiltCounter is the updated string
     * written back.
     */
    String fpath,counts,rebuiltCounter;
    EditText titleEdit,contentEdit;
    ImageView cvimg;
    Button pbtn;
    TextView suc;
    Spinner spin;
    int authenticated;
    /**
     * The order of these names gives the posttype index 0 to 4, which is also the index of the
     * matching Counter segment.
     */
    String[] spinItems = {"Desh","Bangla","International","Sports","Entertainment"};
    /**
     * Stays 0, the first category, until the spinner reports a selection.
     */
    int posttype = 0;
    /**
     * Set to 1 by reader when it finishes.
     */
    int read = 0;

    /**
     * Order of work: layout and spinner, sign-in, views, the tm key, the storage folder, a clean
     * local news.txt, and last the database read that decides type and enables posting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_p);

        spin = findViewById(R.id.spin);
        suc = findViewById(R.id.suc);
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item,spinItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adapter);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position maps directly to posttype; since the adapter has exactly
                // five items, every position hits one case.
                switch (position){
                    case 0://desh
                        posttype = 0;
                        break;
                    case 1://bongo
                        posttype = 1;
                        break;
                    case 2://world
                        posttype = 2;
                        break;
                    case 3://sport
                        posttype = 3;
                        break;
                    case 4://ent
                        posttype = 4;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // With a cached user the flag is set at once; otherwise an anonymous sign-in runs and sets
        // it from its callback.
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if(currentUser!=null){
            authenticated = 1;
        }
        else {
            mAuth.signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in succeeded, mark the user as authenticated
                                authenticated = 1;
                            } else {
                                // If sign in fails, display a message to the user.
                                Toast.makeText(getApplicationContext(), "Authentication failed.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
        mDatabase = FirebaseDatabase.getInstance().getReference();
        cvimg = findViewById(R.id.cvimg);
        pbtn = findViewById(R.id.pbtn);
        titleEdit = findViewById(R.id.edittit);
        contentEdit = findViewById(R.id.editcont);
        timeStamp = getIntent().getExtras().getString("tm","");
        // The folder name is the time in milliseconds when the activity opened, so each editor
        // session uploads under its own path.
        mStorageRef = FirebaseStorage.getInstance().getReference("coverurl").child(String.valueOf(System.currentTimeMillis()));
        // Both the download and the rebuilt article file use this same local path.
        fpath = getFilesDir()+"/res/news.txt";
        File directory = new File(getFilesDir()+"/res/");
        if(!directory.exists())
            directory.mkdirs();
        newsFile = new File(fpath);
        // Removing a news.txt left by an earlier session keeps old content out of this post.
        if(newsFile.exists())
            newsFile.delete();


        rootRef = FirebaseDatabase.getInstance().getReference();
        // A single read of the entry, not a live listener, so type is fixed for the whole session.
        rootRef.child("NewsHunt").child("Bengali").child(timeStamp).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("News")) {
                    type = 1;
                    newsLink = dataSnapshot.child("News").getValue(String.class);
                    // For type 1 the button stays disabled here; DownloadNews enables it only
                    // after the Counter has been read.
                    new DownloadNews().execute();
                } else {
                    type = 2;
                    // A new entry has no file to fetch and no Counter to parse, so posting can
                    // start right away.
                    pbtn.setEnabled(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }
    /**
     * Offers both a content picker and the gallery in one chooser; request code 1 ties the result
     * to the cover branch of onActivityResult.
     */
    public void dp(View v){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent intent2 = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent2.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intent, "Select your Cover Photo");
        chooserIntent.putExtra
                (
                        Intent.EXTRA_INITIAL_INTENTS,
                        new Intent[] { intent2 }
                );
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 decodes the chosen image, shows it as a preview and keeps a compressed copy in
        // datab for UploadCover.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Uri uri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), uri);
                cvimg.setImageBitmap(bitmap);
                cvimg.setVisibility(View.VISIBLE);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality 25 keeps the uploaded cover small; only these bytes are uploaded,
                // never the full bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, baos);
                datab = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else if(requestCode == 2 && resultCode == RESULT_OK && data != null
                && data.getData() != null){
            Uri uri = data.getData();
            try {
                MediaStore.Images.Media.getBitmap(
                        getContentResolver(), uri);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        else{
            // Any other result, including a cancelled chooser, shows this toast.
            Toast.makeText(editorP.this,"Something Went Wrong",Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Reads the file line by line and joins the lines with the platform line separator, so every
     * line, the last included, is followed by one; for example, a file "a" then "b" gives "a",
     * separator, "b", separator.
     */
    public String reader(File x) {

        StringBuilder sb = null;

        try (BufferedReader br = new BufferedReader(new FileReader(x))) {
            sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append(System.lineSeparator());
                line = br.readLine();
            }


        } catch (FileNotFoundException ex) {

            ex.printStackTrace();
        } catch (IOException ex) {

            ex.printStackTrace();
        }
        // DownloadNews waits on this flag before splitting the text.
        read =1;
        return sb.toString();
    }


    /** Any failed upload or link fetch of the chain: Post shows again, so the post can be retried. */
    private final OnFailureListener failed = new OnFailureListener(){
        @Override
        public void onFailure(@NonNull Exception exception) {
            // Logs the cause under the tag TAG before the toast and the button reset.
            Log.d("TAG",exception.toString());
            Toast.makeText(getApplicationContext(),"Something Went Wrong",Toast.LENGTH_SHORT).show();
            pbtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Starts the chain: image upload, file rewrite, text upload, then the database update. Hiding
     * the button stops a second chain from starting for the same post; a failed step shows it again.
     */
    public void pst(View v){
        // The chain starts by uploading the cover, so a post needs one.
        if(datab == null){
            Toast.makeText(getApplicationContext(),"Select your Cover Photo",Toast.LENGTH_SHORT).show();
            return;
        }
        new UploadCover().execute();
        pbtn.setVisibility(View.GONE);
    }
    /**
     * Second step of the chain: uploads news.txt as "text" in the session folder, fetches its
     * download URL, stores it as the entry's News link, then writes the Counter. doInBackground
     * only registers listeners; the database writes happen in the Task callbacks.
     */
    private class UploadNews extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            StorageReference textRef = mStorageRef.child("text");
            Uri file = Uri.fromFile(newsFile);
            UploadTask uploadTask = textRef.putFile(file);
            uploadTask.addOnFailureListener(failed);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    final Task<Uri> downloadUri = taskSnapshot.getStorage().getDownloadUrl().addOnFailureListener(failed);
                    downloadUri.addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri ur) {
                            // The result of downloadUri is the same Uri passed in as ur.
                            textLink = downloadUri.getResult().toString();
                            // The News link is replaced each time; for type 1 the uploaded file
                            // already holds the old articles plus the new one.
                            mDatabase.child("NewsHunt").child("Bengali").child(timeStamp).child("News").setValue(textLink);
                            // For a new entry each literal has five devild-ended segments, with 0p
                            // at index posttype and no elsewhere, then songoku and a total of 0,
                            // so the first article is recorded as number 0 in its category.
                            if(type==2) {
                                String postTyp = "";
                                switch (posttype){
                                    case 0://desh
                                        postTyp = "0pdevildnodevildnodevildnodevildnodevildsongoku0";
                                        break;
                                    case 1://bongo
                                        postTyp = "nodevild0pdevildnodevildnodevildnodevildsongoku0";
                                        break;
                                    case 2://world
                                        postTyp = "nodevildnodevild0pdevildnodevildnodevildsongoku0";
                                        break;
                                    case 3://sport
                                        postTyp = "nodevildnodevildnodevild0pdevildnodevildsongoku0";
                                        break;
                                    case 4://ent
                                        postTyp = "nodevildnodevildnodevildnodevild0pdevildsongoku0";
                                        break;
                                }
                                // The Counter for a new entry is written with mDatabase and for an
                                // existing one with rootRef; both point to the database root.
                                mDatabase.child("NewsHunt").child("Bengali").child(timeStamp).child("Counter").setValue(postTyp);
                            }
                            else if(type==1){
                                // The Counter is five devild-terminated segments, then songoku and
                                // a running total; counts must already be loaded by DownloadNews.
                                // Example: with counts
                                // "0pdevildnodevildnodevildnodevildnodevildsongoku0" and posttype
                                // 1, pcounts is 1. The segments are 0p, no, no, no, no (split
                                // drops the trailing empty one), and segment 1 becomes "1p". The
                                // result is "0pdevild1pdevildnodevildnodevildnodevildsongoku1". A
                                // segment that already has entries gets the new number in front,
                                // so "0p" becomes "1p0p".
                                pcounts = Integer.parseInt(counts.split("songoku")[1])+1;
                                // The part before songoku holds the five category segments; the
                                // part after it, read above, is the previous total.
                                String[] catCount =counts.split("songoku")[0].split("devild");
                                if(!catCount[posttype].equals("no")) {
                                    catCount[posttype] = pcounts+"p"+catCount[posttype];
                                }
                                else {
                                    catCount[posttype] = pcounts+"p";
                                }
                                rebuiltCounter = "";
                                // Each segment, the last included, gets a devild suffix again,
                                // restoring the form that the split removed.
                                for(int i=0;i<catCount.length;i++){
                                    rebuiltCounter=rebuiltCounter+catCount[i]+"devild";
                                }
                                rebuiltCounter=rebuiltCounter+"songoku"+pcounts;
                                rootRef.child("NewsHunt").child("Bengali").child(timeStamp).child("Counter").setValue(rebuiltCounter);
                            }
                            // Success is shown once the link and Counter writes have been issued;
                            // their completion is not awaited.
                            Toast.makeText(getApplicationContext(),"Successful",Toast.LENGTH_LONG).show();
                            suc.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
            // Returns at once; the real work continues in the listeners.
            return null;


        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {

        }


    }

    /**
     * First step of the chain. It uploads the cover bytes under images/<time>, builds the new
     * article file with the image link, then hands off to UploadNews.
     */
    private class UploadCover extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The cover name is a second millisecond value, taken at post time, inside the
            // per-session folder.
            StorageReference imagesRef = mStorageRef.child("images").child(String.valueOf(System.currentTimeMillis()));
            UploadTask uploadTask = imagesRef.putBytes(datab);
            uploadTask.addOnFailureListener(failed);
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    final Task<Uri> downloadUri = taskSnapshot.getStorage().getDownloadUrl().addOnFailureListener(failed);
                    downloadUri.addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri ur) {

                            // imageLink must be set here because the new file embeds it;
                            // UploadNews runs only after this point.
                            imageLink = downloadUri.getResult().toString();
                            String ncon= "";
                            // parts is the downloaded file split on songoku into three sections:
                            // titles, image links and bodies. The new title, image link and body
                            // go at the end of each section, so the newest article comes last and
                            // the sections stay aligned by position.
                            if(type==1) {
                                // Each part already ends with devild, so appending item plus
                                // devild keeps the separators regular; parts[2] also ends with the
                                // line separator added by reader, which then sits just before the
                                // new body. The body is wrapped in a fixed Bengali prefix and
                                // suffix.
                                ncon = (parts[0]+titleEdit.getText().toString()+"devildsongoku"+parts[1]+imageLink+"devildsongoku"+parts[2]+"নিউজহান্ট ডেস্ক : "+contentEdit.getText().toString()+"। খবর সংগৃহীত ।"+"devild");
                            }
                            else if(type==2){
                                // A new entry's file has exactly one title, one image link and one
                                // body, each closed by devild.
                                ncon = titleEdit.getText().toString()+"devildsongoku"+imageLink+"devildsongoku"+"নিউজহান্ট ডেস্ক : "+contentEdit.getText().toString()+"। খবর সংগৃহীত ।"+"devild";
                            }

                            // The downloaded file is replaced at the same path; for type 1 its
                            // content is already held in parts.
                            newsFile.delete();
                            newsFile = new File(getFilesDir()+"/res/news.txt");

                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(newsFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            try {
                                // getBytes uses the platform default charset, which is UTF-8 on
                                // Android, so the Bengali text is stored as UTF-8.
                                fos.write(ncon.getBytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            finally {
                                try {
                                    fos.close();
                                    // UploadNews starts only after the stream closes without
                                    // error, so a complete file is uploaded.
                                    new UploadNews().execute();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
            // Returns at once; the upload and file write continue in the listeners.
            return null;
    }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {

        }


}




    /**
     * Downloads the existing article file to news.txt and splits it into title, image and body
     * lists. It then reads the current Counter before enabling the post button. A failed download
     * is shown as a toast.
     */
    private class DownloadNews extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            try {
                // newsLink was taken from the entry's News child in onCreate.
                url = new URL(newsLink);
            } catch (MalformedURLException e) {
            }

            try (BufferedInputStream inputStream = new BufferedInputStream(url.openStream());
                 BufferedOutputStream fileOS = new BufferedOutputStream(new FileOutputStream(newsFile))) {
                // Copies the remote file to newsFile in 4 KB chunks until read returns -1 at end
                // of stream.
                byte data[] = new byte[1024 * 4];
                int byteContent;
                while ((byteContent = inputStream.read(data)) != -1) {
                    fileOS.write(data, 0, byteContent);
                }
                fileOS.flush();
                fileOS.close();
                // Marks the local copy as complete for the wait below.
                loaded =1;

            } catch (IOException e) {
                e.printStackTrace();
                // Without the file there is nothing to add the article to, so Post stays disabled.
                return "Something Went Wrong";
            }

            while(loaded != 1);

            // Reads the file back as text, with the line separators that reader adds.
            rawText = reader(newsFile);
            while(read != 1);
            // The file is expected to hold at least two songoku separators, giving titles, image
            // links and bodies at indexes 0, 1 and 2.
            parts = rawText.split("songoku");
            head = parts[0].split("devild");
            imgs = parts[1].split("devild");
            newsParts = parts[2].split("devild");
            // The Counter is read only after the file is parsed, so counts is set after parts.
            DatabaseReference cc = rootRef.child("NewsHunt").child("Bengali").child(timeStamp).child("Counter");
            cc.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    counts = dataSnapshot.getValue(String.class);
                    // Posting is enabled only once counts is loaded, because UploadNews parses
                    // it for type 1.
                    pbtn.setEnabled(true);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Null tells onPostExecute that no error toast is needed.
            return null;

        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the download failure path returns a message; a null result shows nothing.
            if(result != null)
                Toast.makeText(getApplicationContext(),result,Toast.LENGTH_SHORT).show();
        }

    }
}
