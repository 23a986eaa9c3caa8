/*
 * Binds a list of Boss objects to rows inflated from R.layout.cell_boss through the generic
 * adapter's holder pattern: createHolder wraps each new row view in a Holder, and fill writes the
 * boss name into that row's text view.
 */
package com.syratec.android.wow.actbosslist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syratec.android.common.adapter.AbstractGenericListAdapter;
import com.syratec.android.wow.R;
import com.syratec.wow.metier.Boss;

import java.util.List;

public class BossAdapter extends AbstractGenericListAdapter<Boss> {
	public BossAdapter(Context context, List<Boss> infos) {
		super(context, infos, R.layout.cell_boss);
	}

	@Override
	protected AbstractGenericListAdapter.Holder<Boss> createHolder(View view) {
		return new Holder(view);
	}

	class Holder extends AbstractGenericListAdapter.Holder<Boss> {
		private TextView nom;

		public Holder(View v) {
			nom = (TextView) v.findViewById(R.id.cell_boss_name);
		}

		@Override
		public void fill(Boss info) {
			nom.setText(info.getName());
		}
	}

}
