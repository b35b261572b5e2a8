/*
 * Sends an email off the UI thread with AsyncTask and reports the outcome as a toast. onPreExecute
 * announces the send, and doInBackground hands the address and text to MailSender. onPostExecute
 * then shows success when a non-null result came back, or a retry message otherwise.
 */
package ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import krk.timerlock.timervault.R;

class SendEmailTask extends AsyncTask {
    String[] result;
    Activity activity;

    public SendEmailTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Expects at least two elements. Returns the first element of MailSender's result, or null if
     * sending throws; that null is the failure signal for showSendResult.
     */
    protected String sendEmail(String[] emailAndText) {
        MailSender sender = new MailSender();
        try {
            result = sender.send(emailAndText[0], emailAndText[1]);
            return result[0];
        } catch (Exception ignored) {
        }
        return null;
    }

    protected void showSendResult(String recipient) {
        super.onPostExecute(recipient);
        if (recipient != null) {
            Toast.makeText(activity, R.string.email_sent_successfully, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params is the array given to execute, so the cast holds only when the caller passed a
        // String[].
        return sendEmail((String[]) params);
    }

    @Override
    protected void onPostExecute(Object recipient) {
        showSendResult((String) recipient);
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(activity, activity.getString(R.string.sending_mail), Toast.LENGTH_LONG).show();
        super.onPreExecute();
    }
}
