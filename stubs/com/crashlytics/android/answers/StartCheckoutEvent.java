// Stand-in for Answers' start-checkout event.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {

    public StartCheckoutEvent putItemCount(int count) {
        return put("itemCount", count);
    }

    public StartCheckoutEvent putCurrency(Currency currency) {
        // Passes the Currency object itself to put, whereas Answers records the currency's code.
        return put("currency", currency);
    }

    public StartCheckoutEvent putTotalPrice(BigDecimal price) {
        return put("totalPrice", price);
    }
}
