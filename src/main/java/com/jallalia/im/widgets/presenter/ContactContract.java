package com.jallalia.im.widgets.presenter;

import com.jallalia.lib.bean.ContactEntity;

import java.util.List;

/**
 * What ContactPresenter gives its screen.
 */
public interface ContactContract {

    interface View {
        /**
         * The contact rows (star and VIP copies first, then the letter groups), and how many
         * friends they hold.
         */
        void renderContactData(List<ContactEntity> datas, int count);
    }
}
