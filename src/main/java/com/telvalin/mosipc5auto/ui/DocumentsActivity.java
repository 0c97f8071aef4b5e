/*
 * Builds a newest-first list of document files for the caller to pick from. onCreate starts
 * DocumentsLoadTask, whose background step takes the folders from getDocumentRoots, walks each one
 * recursively with collectDocuments, keeps names ending in a DOCUMENT_EXTENSIONS entry and sorts
 * them by modification time. onPostExecute then, on the main thread, stores the files in documents
 * and shows their names. The click handler relies on documents and the shown rows being in the
 * same order, so a row position picks its file. Until the task finishes the list has no adapter
 * and no rows to tap.
 */
package com.telvalin.mosipc5auto.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvalin.mosipc5auto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists the documents found on the device, newest first. Tapping one returns RESULT_OK with its
 * absolute path in the DocumentsURL extra; back returns RESULT_CANCELED with no data.
 */
public class DocumentsActivity extends AppCompatActivity {

    /**
     * File endings that count as documents, compared in lower case.
     */
    public static final String[] DOCUMENT_EXTENSIONS = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
            ".txt", ".rtf", ".csv", ".odt", ".ods", ".odp"};

    private ListView documentsList;
    private TextView emptyText;
    /**
     * Index-aligned with the list rows; replaced as a whole in onPostExecute rather than filled in
     * place.
     */
    private ArrayList<File> documents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        Toolbar toolbar = (Toolbar) findViewById(R.id.documents_tool_bar);
        toolbar.setTitle("Documents");
        setSupportActionBar(toolbar);

        documentsList = (ListView) findViewById(R.id.documents_list);
        emptyText = (TextView) findViewById(R.id.documents_empty_text);

        documentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("DocumentsURL", documents.get(position).getAbsolutePath());
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        new DocumentsLoadTask().execute();
    }

    /**
     * The public Documents and Download folders and the app's own files directory, which holds
     * the documents sent and received in chats.
     */
    public ArrayList<File> getDocumentRoots() {
        ArrayList<File> roots = new ArrayList<>();
        // One try covers both public folders: if the first call throws, Downloads is not added
        // either, but the app's files folder below still is.
        try {
            roots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS));
            roots.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getExternalFilesDir returns null when shared storage is not available, and the app
        // folder is then left out.
        File appFiles = getExternalFilesDir(null);
        if (appFiles != null) {
            roots.add(appFiles);
        }
        return roots;
    }

    public static boolean isDocument(File file) {
        // Lower-casing with a fixed Locale.US makes REPORT.PDF match .pdf whatever the device
        // language.
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : DOCUMENT_EXTENSIONS) {
            // Only the end of the name counts: notes.docx matches .docx, while notes.doc.bak
            // matches nothing.
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks dir and its sub folders. Folders that cannot be read are skipped.
     */
    public static void collectDocuments(File dir, ArrayList<File> found) {
        // listFiles gives null for an unreadable folder or a path that is not a folder, and the
        // recursion stops there.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectDocuments(file, found);
            } else if (isDocument(file)) {
                found.add(file);
            }
        }
    }

    public class DocumentsLoadTask extends AsyncTask<Void, Void, ArrayList<File>> {

        @Override
        protected ArrayList<File> doInBackground(Void... voids) {
            ArrayList<File> found = new ArrayList<>();
            try {
                for (File root : getDocumentRoots()) {
                    // Missing roots are skipped; a root that exists but cannot be listed yields
                    // nothing through collectDocuments.
                    if (root != null && root.exists()) {
                        collectDocuments(root, found);
                    }
                }
                Collections.sort(found, new Comparator<File>() {
                    @Override
                    public int compare(File first, File second) {
                        // Arguments are reversed for descending order: with first modified at 100
                        // and second at 200, Long.compare(200, 100) is positive, so the older
                        // first file sorts after the newer one.
                        return Long.compare(second.lastModified(), first.lastModified());
                    }
                });
            } catch (Exception e) {
                // A failure during the walk or the sort is printed, and the files gathered so far
                // are returned, possibly unsorted.
                e.printStackTrace();
            }
            return found;
        }

        @Override
        protected void onPostExecute(ArrayList<File> found) {
            documents = found;
            ArrayList<String> names = new ArrayList<>();
            for (File file : found) {
                names.add(file.getName());
            }
            documentsList.setAdapter(new ArrayAdapter<>(DocumentsActivity.this, android.R.layout.simple_list_item_1, names));
            // The empty message shows only when nothing was found.
            emptyText.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
