/*
 * Shows a dictionary entry in a draggable popup. The base class gets the popup layout and grip
 * view ids. setContent then copies the entry's word, info and definition into the matching text
 * views of the content view.
 */
package tubo.android.service.dictionary;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import tubo.android.service.base.DraggablePopup;
import tubo.android.service.base.R;

public class SearchedResult extends DraggablePopup<DictionaryWord> {

	public SearchedResult(Context context) {
		super(context, R.layout.popup_window, R.id.popup_grip);
	}

	@Override
	protected void setContent(DictionaryWord res, View contentView) {
		TextView word = (TextView)contentView.findViewById(R.id.popup_word);
		word.setText(res.getWord());
		TextView info = (TextView)contentView.findViewById(R.id.popup_info);
		info.setText(res.getInfo());
		TextView def = (TextView)contentView.findViewById(R.id.popup_def);
		def.setText(res.getDef());
	}
}
