/*
 * Confirmation dialog showing the person chosen as responsible. The change button calls the
 * supplied function with the current user and waits for its future to complete. The dialog then
 * rebinds itself with the returned user, so Accept always passes the latest choice to the consumer
 * before closing.
 */
package com.zenmeren.iproma.activities.sample.dialogs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseDialog;
import com.zenmeren.iproma.model.User;

import java.util.function.Consumer;
import java.util.function.Function;

import java9.util.concurrent.CompletableFuture;

public class ConfirmPersonToAssignDialog extends IpromaBaseDialog {

    private TextView mTextSelectedResponsible;
    private View mButtonSelectResponsible;
    private View mButtonAccept;
    private View mButtonCancel;

    /**
     * selectedUser must not be null because its name is read at once. The views come from
     * initComponents, which has to run during super(context).
     */
    public ConfirmPersonToAssignDialog(Context context, Function<User, CompletableFuture<User>> selectNewPersonConsumer, User selectedUser, Consumer<User> onSelectPersonToAssignConsumer) {
        super(context);
        setData(selectNewPersonConsumer, selectedUser, onSelectPersonToAssignConsumer);
    }

    private void setData(Function<User, CompletableFuture<User>> selectNewPersonConsumer, User selectedUser, Consumer<User> onSelectPersonToAssignConsumer) {
        mTextSelectedResponsible.setText(selectedUser.getName());
        // Each completion calls setData again, which replaces all three listeners so they capture
        // the new user. A future that never completes leaves the current user in place.
        mButtonSelectResponsible.setOnClickListener(view -> selectNewPersonConsumer.apply(selectedUser).thenAccept(user -> setData(selectNewPersonConsumer, user, onSelectPersonToAssignConsumer)));
        mButtonCancel.setOnClickListener(view -> dismiss());
        mButtonAccept.setOnClickListener((view) -> {
            onSelectPersonToAssignConsumer.accept(selectedUser);
            dismiss();
        });
    }

    @Override
    protected void initComponents() {
        mTextSelectedResponsible = findViewById(R.id.text_selected_responsible);
        mButtonSelectResponsible = findViewById(R.id.button_select_responsible);
        mButtonAccept = findViewById(R.id.button_accept);
        mButtonCancel = findViewById(R.id.button_cancel);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_confirm_person_to_assign;
    }

    @Override
    public void show() {
        super.show();
        // The width is set after super.show() so the dialog window spans the screen width.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
