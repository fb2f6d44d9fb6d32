/*
 * Runs QuestionsActivity against a real socket.io server that each test starts on a free local
 * port, queuing every connect, disconnect, question and result the server receives. Setup points
 * Utils.serverUrl at that server before building the activity and waits for the connect, so each
 * test then reads through next() only the events it caused. Quizzes arrive as a broadcast
 * "section" event, and helpers pump the main looper until the new fragment's view exists, then tap
 * or read its widgets by resource name.
 */
package com.gardadex.pptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Opening, asking, the quiz and leaving, each through QuestionsActivity against a socket.io peer on a free port. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {
    /**
     * Three questions with three options each fill every quiz row; other tests build variants of
     * it by text replacement.
     */
    private static final String SECTION = """
            [{"_id": "q1", "name": "Capital of France?", "section": "s1", "options": ["Paris", "Rome", "Oslo"]},
             {"_id": "q2", "name": "Two plus two?", "section": "s1", "options": ["3", "4", "5"]},
             {"_id": "q3", "name": "Largest planet?", "section": "s1", "options": ["Mars", "Venus", "Jupiter"]}]""";
    /** What the peer receives when SECTION is sent with options 1, 2 and 3 tapped. */
    private static final Object ANSWERED = Map.entry("result", Map.of("name", "Ann", "section", "s1", "answers", List.of(
            Map.of("question", "q1", "answer", "Paris"),
            Map.of("question", "q2", "answer", "4"),
            Map.of("question", "q3", "answer", "Jupiter"))));

    /**
     * Server threads add events here in arrival order, so each test must take them in the order
     * the activity emits them.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private SocketIOServer peer;
    private ActivityController<QuestionsActivity> controller;
    private QuestionsActivity activity;

    @Before
    public void openAgainstPeer() throws Exception {
        Configuration config = new Configuration();
        config.setHostname("localhost");
        // No upgrade to websocket: this client and peer now and then lose a packet or the
        // connection while upgrading.
        config.setTransports(Transport.POLLING);
        // Binding port 0 makes the OS choose a free port; the probe socket is closed so that the
        // peer can bind that number.
        try (ServerSocket free = new ServerSocket(0)) {
            config.setPort(free.getLocalPort());
        }
        peer = new SocketIOServer(config);
        peer.addConnectListener(client -> received.add("connect"));
        peer.addDisconnectListener(client -> received.add("disconnect"));
        // Both events are stored as entries keyed by the event name, which is how the assertions
        // tell a question from a result.
        for (String event : new String[] {"question", "result"}) {
            peer.addEventListener(event, Map.class, (client, data, ack) -> received.add(Map.entry(event, data)));
        }
        peer.start();
        // The connect check below shows that the activity connects during setup, so the URL has to
        // be in place before the activity is built.
        Utils.serverUrl = "http://localhost:" + config.getPort();
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("username", "Ann").putExtra("message", "room");
        controller = Robolectric.buildActivity(QuestionsActivity.class, intent).setup();
        activity = controller.get();
        // Consuming the connect here leaves the queue holding only what each test triggers; the
        // wait lasts up to ten seconds.
        assertEquals("connect", next());
    }

    @After
    public void closePeer() {
        // Utils.mSocket is static and outlives the activity, so it is closed here before its peer
        // stops.
        Utils.mSocket.disconnect();
        peer.stop();
    }

    @Test
    public void opensWithQuestionFieldAndEmptyQuiz() {
        TextView field = activity.findViewById(R.id.new_question);
        assertTrue(field.isShown());
        assertEquals("Submit", ((TextView) activity.findViewById(R.id.submit_question_btn)).getText().toString());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void submittedQuestionReachesServer() throws Exception {
        ask("Why slides?");
        assertEquals(Map.entry("question", Map.of("name", "Ann", "question", "Why slides?")), next());
        assertEquals("", ((TextView) activity.findViewById(R.id.new_question)).getText().toString());
        assertEquals("Congratulations!! Your question is been submited.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sectionShowsAsQuiz() throws Exception {
        View quiz = pushSection(SECTION);
        assertEquals(List.of("(1) Capital of France?", "Paris", "Rome", "Oslo"), row(quiz, 1));
        assertEquals(List.of("(2) Two plus two?", "3", "4", "5"), row(quiz, 2));
        assertEquals(List.of("(3) Largest planet?", "Mars", "Venus", "Jupiter"), row(quiz, 3));
    }

    @Test
    public void tappedOptionsAreRecorded() throws Exception {
        View quiz = pushSection(SECTION);
        // Tapping qnOk is expected to store k as a string in the activity's public answer field
        // for question n.
        tap(quiz, "q1O1", "q2O2", "q3O3");
        assertEquals(List.of("1", "2", "3"),
                List.of(activity.question1_answer, activity.question2_answer, activity.question3_answer));
    }

    @Test
    public void answeredQuizIsSubmittedAndRemoved() throws Exception {
        View quiz = pushSection(SECTION);
        tap(quiz, "q1O1", "q2O2", "q3O3", "test_submit_btn");
        assertEquals(ANSWERED, next());
        assertEquals("Quiz Submitted!!", ShadowToast.getTextOfLatestToast());
        // The container is checked only after the main looper is idled, so a removal queued there
        // has already run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void earlierQuizSentAfterLaterOneKeepsItsOwnOptionsAndAnswers() throws Exception {
        View first = pushSection(SECTION);
        AlertDFragment firstQuiz = activity.frag;
        // Replacing Paris and s1 gives the second quiz a different result; the first quiz must
        // still send Paris and s1 afterwards, which shows that each fragment keeps its own options
        // and answers.
        View second = pushSection(SECTION.replace("Paris", "Lyon").replace("s1", "s2"));
        tap(second, "q1O1", "q2O2", "q3O3", "test_submit_btn");
        assertEquals("s2", ((Map<?, ?>) ((Map.Entry<?, ?>) next()).getValue()).get("section"));
        shadowOf(Looper.getMainLooper()).idle();
        // Taps on the second quiz must not count for the first, so submitting the first untouched
        // is refused.
        tap(first, "test_submit_btn");
        assertEquals("Please answer all the questions before submitting", ShadowToast.getTextOfLatestToast());
        tap(first, "q1O1", "q2O2", "q3O3", "test_submit_btn");
        assertEquals(ANSWERED, next());
        shadowOf(Looper.getMainLooper()).idle();
        // The first quiz's fragment, not only the newest one, has to be gone after it is sent.
        assertFalse(firstQuiz.isAdded());
    }

    @Test
    public void sectionWhileStoppedShowsOnReturn() throws Exception {
        controller.pause().stop();
        // pushSection still waits here for the new quiz's view, and after resuming, that view has
        // to be visible.
        pushSection(SECTION);
        controller.start().resume();
        assertTrue(activity.frag.getView().isShown());
    }

    @Test
    public void leavingDisconnects() throws Exception {
        controller.pause().stop().destroy();
        // The disconnect must reach the peer from destroy alone, before closePeer disconnects the
        // socket again.
        assertEquals("disconnect", next());
    }

    @Test
    public void emptyQuestionIsNotSent() throws Exception {
        ask("");
        // The empty question sends nothing, so the next event the peer gets must be the later
        // question.
        assertEquals("Please enter the question", ShadowToast.getTextOfLatestToast());
        ask("Next");
        assertEquals(Map.entry("question", Map.of("name", "Ann", "question", "Next")), next());
    }

    @Test
    public void unansweredQuizIsNotSent() throws Exception {
        View quiz = pushSection(SECTION);
        tap(quiz, "q1O1", "q2O2", "test_submit_btn");
        // With only two of three questions answered, sending is refused and the quiz stays; the
        // question that follows proves that no result went out before it.
        assertEquals("Please answer all the questions before submitting", ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isShown());
        ask("Next");
        assertEquals(Map.entry("question", Map.of("name", "Ann", "question", "Next")), next());
    }

    @Test
    public void shortSectionLeavesRowsEmptyAndLastOptionWins() throws Exception {
        View quiz = pushSection("""
                [{"_id": "q1", "name": "Pick", "section": "s1", "options": ["a", "b", "c", "d"]},
                 {"_id": "q2", "name": "Then", "section": "s1", "options": ["x", "y"]}]""");
        // Only three option slots exist: a and b fill the first two, and d, not c, ends up in the
        // third, so later options overwrite it. A missing option or question leaves its slot
        // empty.
        assertEquals(List.of("(1) Pick", "a", "b", "d"), row(quiz, 1));
        assertEquals(List.of("(2) Then", "x", "y", ""), row(quiz, 2));
        assertEquals(List.of("", "", "", ""), row(quiz, 3));
    }

    private Object next() throws InterruptedException {
        // poll gives null after ten seconds without an event, and that null becomes the failure
        // message.
        Object event = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing reached the peer", event);
        return event;
    }

    private void ask(String question) {
        ((TextView) activity.findViewById(R.id.new_question)).setText(question);
        activity.findViewById(R.id.submit_question_btn).performClick();
    }

    /** The peer emits "section"; the main looper runs until the quiz it brings is shown. */
    private View pushSection(String json) throws Exception {
        // Comparing with the fragment held before the push tells the new quiz apart from an
        // earlier one still shown.
        AlertDFragment before = activity.frag;
        // Jackson turns the JSON text into lists and maps, which the peer broadcasts as the
        // event's array payload.
        peer.getBroadcastOperations().sendEvent("section", new ObjectMapper().readValue(json, List.class));
        // Delivery happens off the test thread, so the main looper is idled again every 10 ms for
        // up to ten seconds.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.frag != before && activity.frag.getView() != null) {
                return activity.frag.getView();
            }
        }
        throw new AssertionError("no quiz shown");
    }

    private void tap(View quiz, String... ids) {
        for (String id : ids) {
            quiz.findViewById(id(id)).performClick();
        }
    }

    /** Question n's text and its three options as the quiz shows them. */
    private List<String> row(View quiz, int n) {
        return List.of(text(quiz, "question" + n),
                text(quiz, "q" + n + "O1"), text(quiz, "q" + n + "O2"), text(quiz, "q" + n + "O3"));
    }

    private String text(View quiz, String id) {
        return ((TextView) quiz.findViewById(id(id))).getText().toString();
    }

    private int id(String name) {
        // Quiz widget ids are looked up at runtime by their resource names, such as q1O1; an
        // unknown name gives 0.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
