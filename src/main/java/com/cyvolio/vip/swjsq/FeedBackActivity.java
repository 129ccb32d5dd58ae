/*
 * Feedback form with a type radio group, content and contact fields, and a submit button whose
 * listener calls submitFeedback. onCreate creates the feedback agent and its default conversation
 * after the views. Submitting stores the contact in the agent's user info, starts a refresh task
 * on its own thread, adds the content as a user reply and syncs the conversation with a result
 * listener.
 */
package com.cyvolio.vip.swjsq;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends AbstractBarActivity{
    FeedbackAgent feedbackAgent;
    private Conversation feedbackConversation;

    // 用户勾选的反馈类型

    RadioGroup typeGroup;

    EditText contentInput;
    EditText contactInput;

    private Button submitButton;

    void submitFeedback(String content, String contact) {
        UserInfo userInfo = feedbackAgent.getUserInfo();
		// The agent may have no user info yet, and the info may have no contact map; fresh objects
		// are created in each case so the put below never hits null.
		if (userInfo == null){
			userInfo = new UserInfo();
		}
		Map<String, String> contactMap = userInfo.getContact();
		if(contactMap == null){
			contactMap = new HashMap<String, String>();
		}
		// Stored under the key "contact", replacing any earlier value under that key.
		contactMap.put("contact", contact);
		userInfo.setContact(contactMap);
		feedbackAgent.setUserInfo(userInfo);
		// The refresh thread runs alongside the reply and sync below; nothing here orders it
		// relative to them.
		new Thread(new FeedBackRefreshTask(this)).start();
		//发送信息
		feedbackConversation.addUserReply(content);
		//接收反馈信息
		feedbackConversation.sync(new FeedBackResultListener(this));
    }


    private void initTitle() {
        setTitle(R.string.feedback);
    }

    private void initViews() {
        typeGroup = (RadioGroup) findViewById(R.id.feedback_type_group);
        contentInput = (EditText) findViewById(R.id.feedback_content_input);
        contactInput = (EditText) findViewById(R.id.feedback_contact_input);

        submitButton = (Button)findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(new FeedBackSubmitListener(this));
    }

    /**
     * 初始化反馈功能
     */
    private void initFeedbackAgent(){
        feedbackAgent = new FeedbackAgent(this);
        // Must be set before any submit, because submitFeedback uses both fields without null
        // checks.
        feedbackConversation= feedbackAgent.getDefaultConversation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitle();
        initViews();
        initFeedbackAgent();
    }
}
