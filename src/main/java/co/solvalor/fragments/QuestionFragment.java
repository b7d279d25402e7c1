/*
 * Shows the FAQ as numbered question and answer rows. onResume requests the questions, with a
 * loading dialog, only while none are held. The handler keeps a non-empty answer and renders it
 * into containerQuestions. If a network error occurs while nothing is shown, a message appears
 * whose tap (clickListener) repeats the request; other errors go to handlerErrorType.
 */
package co.solvalor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.Analytics;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Question;
import co.solvalor.resource.ResourceCuponStar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

public class QuestionFragment extends BaseFragment {

	private View view;
	/**
	 * Created by the first request and reused for later ones.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Stays null until a non-empty answer arrives; an empty answer keeps the previous list.
	 */
	private List<Question> questions = null;

	
	private LinearLayout containerQuestions;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated once; onDestroyView detaches the tree so it can be reused.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_faq, null);
			containerQuestions = (LinearLayout) view.findViewById(R.id.container_questions);
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitleHeader(R.string.questions);
		
		goneMsg();
		
		// Fetches only when nothing is held, so returning to the screen with questions loaded
		// makes no request.
		if (questions == null || questions.isEmpty()) {
			if (progressDialog == null){
				// ProgressDialog.show already displays the new dialog; the show() call after it is
				// what reopens the reused one.
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
			}
			progressDialog.show();
			
			ManagerData.getInstance(getActivity()).getQuestions(handlerResponseData);
		} 
		
		// Esto es para enviar la information de las visitas a las seciones
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder
		    .createEvent(Analytics.CATEGORIA_VISITA_SECCION,     // Event category (required)
		                 Analytics.ACTION_VISITA_FAQ,  // Event action (required)
		                 "",   // Event label
		                 null)            // Event value
		    .build()
		);
	}
	
	/**
	 * The container is cleared first, so a reload replaces the rows instead of adding duplicates.
	 * Numbering starts at 1: the third question is shown as "3. " followed by its text.
	 */
	private void loadQuestion(List<Question> questions) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View questionView;
		Question question;
		containerQuestions.removeAllViews();
		
		TextView tvQuestion;
		TextView tvAnswer;
		for (int i = 0; i < questions.size(); i++) {
			question = questions.get(i);

			questionView = inflater.inflate(R.layout.item_question, null);

			tvQuestion = (TextView) questionView.findViewById(R.id.tv_question_item);
			tvAnswer = (TextView) questionView.findViewById(R.id.tv_answer_item);
			tvQuestion.setText((i + 1) + ". " + question.getQuestion());
			tvAnswer.setText(question.getAnswer());
			// Only the question takes the app's black colour; the answer keeps the colour from its
			// layout.
			tvQuestion.setTextColor(ResourceCuponStar.getInstance(getActivity()).getColorAppBlack());
			
			containerQuestions.addView(questionView);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}
	
	/**
	 * Tapping the lost-connection message retries with the same loading dialog and handler.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (progressDialog == null){
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
			}
			progressDialog.show();
			goneMsg();
			ManagerData.getInstance(getActivity()).getQuestions(handlerResponseData);
		}
	};
	
	private HandlerResponseData<List<Question>> handlerResponseData = new HandlerResponseData<List<Question>>() {
		@Override
		public void onSuccessResponse(List<Question> data) {
			// The dialog is dismissed before the isAdded check, so it closes even if the screen is
			// already gone.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// An answer that arrives after the user left this screen has nothing to show.
			if (!isAdded()) {
				return;
			}
			
			if (data != null && ! data.isEmpty()) {
				questions = data;
				// show data
				loadQuestion(questions);
			}
		}
		
		@Override
		public void onErrorResponse(TypeError error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!isAdded()) {
				return;
			}
			
			// The reload message is shown only for network failures when no questions are
			// displayed. With a list on screen, or for any other error, the error goes to
			// handlerErrorType.
			if ((error == TypeError.NO_INTERNET || error == TypeError.NO_RESPONSE_WEB_SERVICE) && (questions == null || questions.isEmpty())) {
				setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);
			} else {
				handlerErrorType(error);
			}
		}
	};
	
	
}
