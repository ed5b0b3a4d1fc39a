package com.pelrenia.originalitytreasure.copyright;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalneto.enterprise.R;
import com.pelrenia.originalitytreasure.util.KeyboardUtil;
import com.pelrenia.originalitytreasure.util.RegexUtil;
import com.ixdavan.lib.view.annotation.ViewInject;
import com.ixdavan.lib.view.annotation.event.OnClick;
import com.pelrenia.originalitytreasure.model.Proposer;

/**
 * 版权登记-申请人-个人: sent and tied to the business as the company page does, with the person's
 * ID card number.
 */
public class CopyrightAddPersonFrag extends CopyrightAddCompanyFrag {

	@ViewInject(R.id.applicant_person_name)
	EditText name;
	@ViewInject(R.id.applicant_person_card)
	EditText card;

	/**
	 * Proposer type sent for a personal applicant (a company applicant is "2").
	 */
	private final static String ADD_TYPE_PERSON="1";

	@Override
	protected int getContentView() {
		return R.layout.frag_copyright_add_person;
	}

	@OnClick(R.id.sure_applicant_person)
	public void addPerson(View v){
		// The name is checked first, then the ID card number. Each failure reopens the keyboard on
		// its field.
		String contactName = name.getText().toString().trim();
		String cardNum = card.getText().toString().trim();
		// Both values were trimmed above, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(contactName)) {
			showShortToast(R.string.personal_hint_name);
			KeyboardUtil.showSoftInputDelay(name, contactName.length());
		} else if (!RegexUtil.isPersonName(contactName)) {
			showShortToast(R.string.tip_format_real_name);
			KeyboardUtil.showSoftInputDelay(name, contactName.length());
		} else if (TextUtils.isEmpty(cardNum)) {
			showShortToast("请填写身份证号");
			KeyboardUtil.showSoftInputDelay(card, cardNum.length());
		} else if (!RegexUtil.ID_CARD_PATTERN.matcher(cardNum).matches()) {
			showShortToast("身份证号格式不正确");
			KeyboardUtil.showSoftInputDelay(card, cardNum.length());
		} else {
			// Each valid tap builds a new Proposer that replaces the inherited field before
			// submit; only name, card number and type are set.
			proposer = new Proposer();
			proposer.setName(contactName);
			proposer.setCardnum(cardNum);
			proposer.setType(ADD_TYPE_PERSON);
			submit(proposer);
		}
	}
}
