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

    protected String sendEmail(String[] strings) {
        MailSender sender = new MailSender();
        try {
            result = sender.send(strings[0], strings[1]);
            return result[0];
        } catch (Exception ignored) {
        }
        return null;
    }

    protected void showSendResult(String str) {
        super.onPostExecute(str);
        if (str != null) {
            Toast.makeText(activity, R.string.email_sent_successfully, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.tryAgain), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendEmail((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        showSendResult((String) o);
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(activity, activity.getString(R.string.sending_mail), Toast.LENGTH_LONG).show();
        super.onPreExecute();
    }
}
