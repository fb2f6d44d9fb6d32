/*
 * Shows a quiz of up to three multiple-choice questions, each with up to three options, and sends
 * the chosen answers over the shared socket. newInstance flattens a JSON array of question objects
 * into argument keys, onCreate copies them back into fields, and onViewCreated writes them into
 * the question labels and radio buttons. The chosen options are not tracked here: submitTest reads
 * them from the hosting QuestionsActivity, so the fragment must be attached to that activity. On a
 * complete submission it emits a "result" event and asks the activity to remove it.
 */
package com.gardadex.pptapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the support-library Fragment and acts as its own click listener for the submit button.
 */
public class AlertDFragment extends Fragment implements View.OnClickListener {
    /**
     * Option texts for each question, copied from the arguments in onCreate; an option the input
     * did not supply stays null.
     */
    private String mQUEST1_OPTION1, mQUEST1_OPTION2, mQUEST1_OPTION3;
    private String mQUEST2_OPTION1, mQUEST2_OPTION2, mQUEST2_OPTION3;
    private String mQUEST3_OPTION1, mQUEST3_OPTION2, mQUEST3_OPTION3;
    /**
     * Bundle keys written by newInstance and read back by onCreate; both sides must use the same
     * constants for a value to carry over.
     */
    private static final String ARG_SECTION_ID = "section_id";
    private static final String ARG_QUEST1 = "question1";
    private static final String ARG_QUEST1_ID = "question1_id";
    private static final String ARG_QUEST1_OPTION1 = "question1option1";
    private static final String ARG_QUEST1_OPTION2 = "question1option2";
    private static final String ARG_QUEST1_OPTION3 = "question1option3";
    private static final String ARG_QUEST2 = "question2";
    private static final String ARG_QUEST2_ID = "question2_id";
    private static final String ARG_QUEST2_OPTION1 = "question2option1";
    private static final String ARG_QUEST2_OPTION2 = "question2option2";
    private static final String ARG_QUEST2_OPTION3 = "question2option3";
    private static final String ARG_QUEST3 = "question3";
    private static final String ARG_QUEST3_ID = "question3_id";
    private static final String ARG_QUEST3_OPTION1 = "question3option1";
    private static final String ARG_QUEST3_OPTION2 = "question3option2";
    private static final String ARG_QUEST3_OPTION3 = "question3option3";

    /**
     * Question texts and server ids; a question text stays null when the input array had fewer
     * entries, and onViewCreated then leaves that question's views untouched.
     */
    private String mQuest1,mQuest2,mQuest3;
    private String mQuest1_id,mQuest2_id,mQuest3_id;
    /**
     * Section id, taken from the first question only, and sent back with the answers.
     */
    private String mSection_id;

    Button button;

    public AlertDFragment() {
        // Required empty public constructor
    }

    /**
     * Element 0 fills question 1 and element 1 fills question 2, while every element from index 2
     * on writes question 3, so with four elements the fourth replaces the third. An empty array
     * yields a fragment with empty arguments.
     */
    public static AlertDFragment newInstance(JSONArray data){
        AlertDFragment fragment = new AlertDFragment();
        Bundle args = new Bundle();
        for(int i =0; i<data.length();i++) {
            // A JSONException is caught per element, so keys already put for that element stay and
            // the loop goes on with the next one.
            try {
                JSONObject objects = data.getJSONObject(i);
                if(i==0) {
                    args.putString(ARG_QUEST1, objects.getString("name"));
                    args.putString(ARG_QUEST1_ID, objects.getString("_id"));
                    args.putString(ARG_SECTION_ID, objects.getString("section"));
                    JSONArray optionsArray = objects.getJSONArray("options");
                    // Options map the same way: indexes 0 and 1 go to the first two keys and any
                    // later index goes to the third, so with options [a, b, c, d] the third key
                    // ends as d.
                    for(int j=0;j<optionsArray.length();j++) {
                        if(j==0)
                            args.putString(ARG_QUEST1_OPTION1, optionsArray.getString(j));
                        else if(j==1)
                            args.putString(ARG_QUEST1_OPTION2, optionsArray.getString(j));
                        else
                            args.putString(ARG_QUEST1_OPTION3, optionsArray.getString(j));

                    }

                }else if(i==1) {
                    args.putString(ARG_QUEST2, objects.getString("name"));
                    args.putString(ARG_QUEST2_ID, objects.getString("_id"));
                    JSONArray optionsArray = objects.getJSONArray("options");
                    for(int j=0;j<optionsArray.length();j++) {
                        if(j==0)
                            args.putString(ARG_QUEST2_OPTION1, optionsArray.getString(j));
                        else if(j==1)
                            args.putString(ARG_QUEST2_OPTION2, optionsArray.getString(j));
                        else
                            args.putString(ARG_QUEST2_OPTION3, optionsArray.getString(j));

                    }

                }
                else{
                    args.putString(ARG_QUEST3, objects.getString("name"));
                    args.putString(ARG_QUEST3_ID, objects.getString("_id"));
                    JSONArray optionsArray = objects.getJSONArray("options");
                    for(int j=0;j<optionsArray.length();j++) {
                        if(j==0)
                            args.putString(ARG_QUEST3_OPTION1, optionsArray.getString(j));
                        else if(j==1)
                            args.putString(ARG_QUEST3_OPTION2, optionsArray.getString(j));
                        else
                            args.putString(ARG_QUEST3_OPTION3, optionsArray.getString(j));

                    }

                }

            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        // Arguments are set before the fragment is returned so onCreate can read them, and they
        // are kept when the system re-creates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the question data from the arguments here rather than keeping it from newInstance,
     * so it also works after the system re-creates the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys absent from the arguments come back as null.
        if (getArguments() != null) {
            mQuest1 = getArguments().getString(ARG_QUEST1);
            mQuest1_id = getArguments().getString(ARG_QUEST1_ID);
            mSection_id = getArguments().getString(ARG_SECTION_ID);
            mQUEST1_OPTION1 = getArguments().getString(ARG_QUEST1_OPTION1);
            mQUEST1_OPTION2 = getArguments().getString(ARG_QUEST1_OPTION2);
            mQUEST1_OPTION3 = getArguments().getString(ARG_QUEST1_OPTION3);
            mQuest2 = getArguments().getString(ARG_QUEST2);
            mQuest2_id = getArguments().getString(ARG_QUEST2_ID);
            mQUEST2_OPTION1 = getArguments().getString(ARG_QUEST2_OPTION1);
            mQUEST2_OPTION2 = getArguments().getString(ARG_QUEST2_OPTION2);
            mQUEST2_OPTION3 = getArguments().getString(ARG_QUEST2_OPTION3);
            mQuest3 = getArguments().getString(ARG_QUEST3);
            mQuest3_id = getArguments().getString(ARG_QUEST3_ID);
            mQUEST3_OPTION1 = getArguments().getString(ARG_QUEST3_OPTION1);
            mQUEST3_OPTION2 = getArguments().getString(ARG_QUEST3_OPTION2);
            mQUEST3_OPTION3 = getArguments().getString(ARG_QUEST3_OPTION3);

        }
    }

    /**
     * Inflates without attaching to the container, since the fragment manager attaches the view
     * itself, then registers the submit listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_alert_d, container, false);
        button = rootView.findViewById(R.id.test_submit_btn);
        button.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each block runs only when its question text exists, leaving the layout defaults for
        // absent questions; the label gets its number as a prefix, e.g. "(2) " for the second.
        if(mQuest1!=null){
            TextView question1=view.findViewById(R.id.question1);
            question1.setText("(1) "+mQuest1);
            RadioButton q1O1=view.findViewById(R.id.q1O1);
            q1O1.setText(mQUEST1_OPTION1);
            RadioButton q1O2=view.findViewById(R.id.q1O2);
            q1O2.setText(mQUEST1_OPTION2);
            RadioButton q1O3=view.findViewById(R.id.q1O3);
            q1O3.setText(mQUEST1_OPTION3);

        }
        if(mQuest2!=null){
            TextView question2=view.findViewById(R.id.question2);
            question2.setText("(2) "+mQuest2);
            RadioButton q2O1=view.findViewById(R.id.q2O1);
            q2O1.setText(mQUEST2_OPTION1);
            RadioButton q2O2=view.findViewById(R.id.q2O2);
            q2O2.setText(mQUEST2_OPTION2);
            RadioButton q2O3=view.findViewById(R.id.q2O3);
            q2O3.setText(mQUEST2_OPTION3);
        }
        if(mQuest3!=null){
            TextView question3=view.findViewById(R.id.question3);
            question3.setText("(3) "+mQuest3);
            RadioButton q3O1=view.findViewById(R.id.q3O1);
            q3O1.setText(mQUEST3_OPTION1);
            RadioButton q3O2=view.findViewById(R.id.q3O2);
            q3O2.setText(mQUEST3_OPTION2);
            RadioButton q3O3=view.findViewById(R.id.q3O3);
            q3O3.setText(mQUEST3_OPTION3);
        }
    }
    /**
     * The remaining lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {

        // Only the submit button's id triggers a submission; other ids are ignored.
        switch (view.getId()) {
            case R.id.test_submit_btn:
                submitTest(view);
                break;
            default:
                break;
        }
    }
    /**
     * An answer in the activity is "0" until a radio button of that question is checked, so any
     * "0" blocks submission with a message. Otherwise the payload is built, logged and emitted as
     * "result", and the activity removes this fragment and resets the answers.
     */
    public void submitTest(View view){
        // These casts need the host to be QuestionsActivity; any other host throws
        // ClassCastException.
        String q1_answer = ((QuestionsActivity) getActivity()).question1_answer;
        String q2_answer = ((QuestionsActivity) getActivity()).question2_answer;
        String q3_answer = ((QuestionsActivity) getActivity()).question3_answer;
        if(q1_answer.equals("0")|q2_answer.equals("0")|q3_answer.equals("0")){
            Toast.makeText(getActivity(), "Please answer all the questions before submitting",
                    Toast.LENGTH_SHORT).show();
        }else{
            JSONObject req_data = createTestSubmitRequestData(view);
            Log.d("LOG"," SUBMIT REQUEST DATA = "+req_data.toString());
            // Utils.mSocket is the connection the activity set up and connected in its onCreate.
            Utils.mSocket.emit("result", req_data);
            Toast.makeText(getActivity(), "Quiz Submitted!!",
                    Toast.LENGTH_SHORT).show();
            ((QuestionsActivity) getActivity()).removeFragement(this);
        }
    }

    /**
     * Builds {name, section, answers: [{question, answer} three times]} and sends each chosen
     * option's text rather than its number. Any answer other than "1" or "2" maps to option 3; for
     * example question2_answer "2" puts mQUEST2_OPTION2. Exactly three answer entries are added
     * even when fewer questions were received. A failing put is caught, so the returned object may
     * be partial.
     */
    public JSONObject createTestSubmitRequestData(View view){
        JSONObject data = new JSONObject();
        try{
            data.put("name",Utils.username);
            data.put("section",mSection_id);
            JSONArray answers = new JSONArray();
            JSONObject q1 = new JSONObject();
            q1.put("question",mQuest1_id);
            if(((QuestionsActivity) getActivity()).question1_answer.equals("1")){
                q1.put("answer",mQUEST1_OPTION1);
            }else if(((QuestionsActivity) getActivity()).question1_answer.equals("2")){
                q1.put("answer",mQUEST1_OPTION2);
            }
            else{
                q1.put("answer",mQUEST1_OPTION3);
            }
            answers.put(q1);
            JSONObject q2 = new JSONObject();
            q2.put("question",mQuest2_id);
            if(((QuestionsActivity) getActivity()).question2_answer.equals("1")){
                q2.put("answer",mQUEST2_OPTION1);
            }else if(((QuestionsActivity) getActivity()).question2_answer.equals("2")){
                q2.put("answer",mQUEST2_OPTION2);
            }
            else{
                q2.put("answer",mQUEST2_OPTION3);
            }
            answers.put(q2);
            JSONObject q3 = new JSONObject();
            q3.put("question",mQuest3_id);
            if(((QuestionsActivity) getActivity()).question3_answer.equals("1")){
                q3.put("answer",mQUEST3_OPTION1);
            }else if(((QuestionsActivity) getActivity()).question3_answer.equals("2")){
                q3.put("answer",mQUEST3_OPTION2);
            }
            else{
                q3.put("answer",mQUEST3_OPTION3);
            }
            answers.put(q3);
            data.put("answers",answers);
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }
}
