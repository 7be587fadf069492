package com.fennotro.data;

/** Shows the ways to call an operator's customer care (the reply text of the lookup). */
public interface CustomerCareListener {
    void showCallingOptions(String customerCare);
}
