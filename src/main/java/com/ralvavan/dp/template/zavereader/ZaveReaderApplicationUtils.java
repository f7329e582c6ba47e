package com.ralvavan.dp.template.zavereader;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.reader.ReaderPrivateActivity;

public class ZaveReaderApplicationUtils {


    /**
     * Creates an intent which can be sent to invoke the Reader with specific items to display
     * 
     * @param context
     *            the source context
     * @param documentPath
     *            the ave document to open
     * @param androidHash
     *            hash of the issue to open
     * @param issueID
     *            id of the issue to open
     * @return an intent which can be sent to invoke the Reader with specific items to display
     */
    public static Intent getReaderIntent(Context context, final String documentPath, final String androidHash,
            final String issueID) {
        // Static helper; it only builds the intent, and the caller decides when to send it.
        final Intent i = new Intent(context, ReaderPrivateActivity.class);
        // CLEAR_TOP reuses a reader activity already in the task instead of stacking another one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra names are plain literals, so any receiver must read them under exactly these
        // names.
        i.putExtra("ExtraDocumentPath", documentPath);
        i.putExtra("ExtraAndroidHash", androidHash);
        i.putExtra("ExtraIssueID", issueID);
        i.putExtra("ExtraOptionLogEnable", true);
        i.putExtra("ExtraOptionLogFile", "TemplateZaveReader.log");
        return i;
    }

}
