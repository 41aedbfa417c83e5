package com.evralix.qianghongbao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.UserConversationBean;

/**
 * One-to-one conversation with a user, opened with the Parcelable "CUR_CONVERSATION" and the int
 * "MSG_TYPE" (2 message, 3 LM). Shows the partner and the type, and goes back.
 */
public class UserConversationActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "[LM-Conv]";

	private UserConversationBean curConversation;
	private int msgType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		curConversation = (UserConversationBean)getIntent().getParcelableExtra( "CUR_CONVERSATION" );
		msgType = getIntent().getIntExtra( "MSG_TYPE", 2 );
		L.i(TAG, "onCreate() type:" + msgType);
		setContentView( R.layout.layout_activity_user_conversation );

		ImageButton btnPageBack = (ImageButton)findViewById( R.id.btn_page_back );
		btnPageBack.setOnClickListener( this );
		((TextView)findViewById( R.id.tv_page_title )).setText( "私信" );

		TextView tvPartner = (TextView)findViewById( R.id.tv_conversation_partner );
		if( curConversation != null ){
			tvPartner.setText( curConversation.getmUserName() );
		}
		((TextView)findViewById( R.id.tv_conversation_type )).setText( "消息类型：" + msgType );
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.btn_page_back:
			finish();
			break;
		default:
			break;
		}
	}
}
