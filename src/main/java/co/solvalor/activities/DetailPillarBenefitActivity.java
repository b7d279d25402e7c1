/*
 * Shows a pillar benefit taken from the intent's parcelable extra: its description as the header
 * title, its colour on the header, its content as HTML, its contact text and its picture.
 */
package co.solvalor.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.entities.PillarBenefit;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Detail of a corporate benefit, drawn in its pillar's colour.
 */
public class DetailPillarBenefitActivity extends BaseActivity {

	public static final String PILLAR_BENEFIT = "co.solvalor.pillarbenefit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_pillar_benefit);
		initBaseWidgets();

		// The extra must be present, because the following lines read it without a null check.
		PillarBenefit benefit = getIntent().getParcelableExtra(PILLAR_BENEFIT);
		setTitleHeader(benefit.getDescription());
		setTitleBackgroundColor(benefit.getColor());
		((TextView) findViewById(R.id.tv_content_detail_pillar_benefit)).setText(Html.fromHtml(benefit.getContent()));
		((TextView) findViewById(R.id.tv_contact_detail_pillar_benefit)).setText(benefit.getContactInfo());
		ImageLoader.getInstance().displayImage(benefit.getImage(), (ImageView) findViewById(R.id.iv_image_detail_pillar_benefit));
	}
}
