/*
 * Hosts the quiz flow over a socket.io connection: it connects in onCreate, and each "section"
 * event adds a new AlertDFragment built from the received question array. It records which radio
 * option is checked for each of the three quiz questions, which the fragment reads on submit, and
 * sends free-text questions as "question" events. The connection is closed in onDestroy.
 */
package com.gardadex.pptapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsActivity extends FragmentActivity {

    TextView question;
    Button submit_question_btn;
    /**
     * Shared by the section listener and removeFragement for their fragment transactions.
     */
    FragmentManager fm = getSupportFragmentManager();
    AlertDFragment frag;
    public static final String TAG = QuestionsActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        question = findViewById(R.id.new_question);
        submit_question_btn=findViewById(R.id.submit_question_btn);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String mRoomID = extras.getString("message");
            // The username is kept in Utils and later sent as "name" in both the question and the
            // result payloads.
            Utils.username = extras.getString("username");
        }
        Utils.setSocket();
        Socket socket = Utils.mSocket;
        // The listener is registered before connect so it is in place for the first event.
        socket.on("section", onSectionCompletion);
        socket.connect();

    }

    /**
     * Socket events arrive off the main thread, so the fragment work is posted with runOnUiThread.
     */
    private Emitter.Listener onSectionCompletion = new Emitter.Listener() {

        @Override
        public void call(final Object...args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expects the first payload to be a JSON array of question objects; any other
                    // type fails the cast. Every event adds another fragment, and earlier ones go
                    // away only through removeFragement.
                    JSONArray data = (JSONArray) args[0];
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    frag = AlertDFragment.newInstance(data);
                    fragmentTransaction.add(R.id.fragment_container, frag);
                    // commitAllowingStateLoss lets the add go through even after the activity's
                    // state was saved, where commit would throw.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        }
    };

    /**
     * Sends the typed text with the username, while an empty field only shows a prompt. A
     * JSONException while building is caught and the object is still emitted, then the field is
     * cleared.
     */
    public void submitNewQuestion(View view){

        // Appending "" turns the CharSequence into a String.
        String question_string = question.getText()+"";
        if(!question_string.equals("")){
            JSONObject obj = new JSONObject();
            try{
                obj.put("name",Utils.username);
                obj.put("question",question_string);
            }catch (JSONException e){
                e.printStackTrace();
            }

            Utils.mSocket.emit("question",obj);
            Log.d("LOG",obj.toString());
            question.setText("");
            Toast toast = Toast.makeText(this, "Congratulations!! Your question is been submited.", Toast.LENGTH_SHORT);
            toast.show();
        }else{
            Toast toast = Toast.makeText(this, "Please enter the question", Toast.LENGTH_SHORT);
            toast.show();
        }

    }
    /**
     * Removes the given quiz fragment, the one just submitted, and clears the answers for the next
     * quiz.
     */
    public void removeFragement(AlertDFragment quiz){
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(quiz);
        fragmentTransaction.commit();
        question1_answer = question2_answer = question3_answer = "0";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the connection opened in onCreate.
        Utils.mSocket.disconnect();
    }
    /**
     * Each holds "0" until a radio button is checked, then "1" to "3" for the chosen option. The
     * fragment reads these values when it submits, and removeFragement sets them back to "0".
     */
    String question1_answer="0",question2_answer="0",question3_answer="0";
    /**
     * Records the option number for the clicked radio button, but only when it is now checked; for
     * example checking q2O3 sets question2_answer to "3". Unchecking never sets an answer back to
     * "0".
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.q1O1:
                if (checked)
                    question1_answer = "1";
                break;
            case R.id.q1O2:
                if (checked)
                    question1_answer = "2";
                break;
            case R.id.q1O3:
                if (checked)
                    question1_answer = "3";
                break;
            case R.id.q2O1:
                if (checked)
                    question2_answer = "1";
                break;
            case R.id.q2O2:
                if (checked)
                    question2_answer = "2";
                break;
            case R.id.q2O3:
                if (checked)
                    question2_answer = "3";
                break;
            case R.id.q3O1:
                if (checked)
                    question3_answer = "1";
                break;
            case R.id.q3O2:
                if (checked)
                    question3_answer = "2";
                break;
            case R.id.q3O3:
                if (checked)
                    question3_answer = "3";
                break;

        }
    }
}
