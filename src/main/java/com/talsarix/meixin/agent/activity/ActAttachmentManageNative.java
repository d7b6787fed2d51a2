package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.artifex.mupdflib.MuPDFActivity;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.AttachmentManageAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.ProgressModel;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.widget.PieProgress;

import java.io.File;

/**
 * All downloaded attachments (the files of the "attachments" cache folder), from the Account tab:
 * a tap opens one in the PDF viewer, the manage menu shows the delete buttons. Returns how many
 * remain as "count".
 */
public class ActAttachmentManageNative extends BaseActivity {
	private AttachmentManageAdapter adapter;
	/**
	 * As in ActAttachmentManage: true hides the delete buttons and lets taps open files.
	 */
	private boolean manageMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_attachment_manage);
		View emptyView = findViewById(R.id.empty_view);
		((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂无附件");
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setEmptyView(emptyView);
		adapter = new AttachmentManageAdapter(this, listener, manageMode);
		gridView.setAdapter(adapter);
		showFiles();
	}

	private void showFiles() {
		Container<ProgressModel> models = new Container<ProgressModel>();
		File[] files = CacheDirs.getCacheSubDir(this, "attachments").listFiles();
		if (files != null) {
			for (File file : files) {
				ProgressModel model = new ProgressModel();
				model.setName(file.getName());
				models.add(model);
			}
		}
		adapter.setData(models);
		setResult(RESULT_OK, new Intent().putExtra("count", models.size()));
	}

	private AttachmentManageAdapter.OnAttachmentActionListener listener = new AttachmentManageAdapter.OnAttachmentActionListener() {

		@Override
		public void onAttachmentClick(ProgressModel attachment, PieProgress view) {
			if (manageMode) {
				File file = CacheDirs.getCacheFile(ActAttachmentManageNative.this, "attachments", attachment.getName());
				Intent intent = new Intent(ActAttachmentManageNative.this, MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(file.getAbsolutePath()));
				intent.putExtra("path", file.getAbsolutePath());
				intent.putExtra("docname", attachment.getName());
				startActivity(intent);
			}
		}

		@Override
		public void onAttachmentDelete(ProgressModel attachment) {
			CacheDirs.getCacheFile(ActAttachmentManageNative.this, "attachments", attachment.getName()).delete();
			showFiles();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_manage, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_manage:
				manageMode = !manageMode;
				item.setTitle(manageMode ? R.string.manage : R.string.complete);
				adapter.setEditMode(manageMode);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
