package com.fennotro.ecommerce.data;

/** The screen a reply of ApiResponseHandler goes to (it is cast to the screen). */
public interface OrdersDetailsView {
}
