/* Stand-in for the app's backend: the e-commerce URLs (catalogue of seed "shop", cart, wishlist, addresses, orders, reviews; see BackendServer). */
package backend;

import com.fennotro.data.ApiUrls;
import com.fennotro.data.StatusCodes2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers POST handlers on the BackendServer that answer the shop endpoints as JSON text or bare
 * status codes, reading the catalogue, sliders, delivery and cancel charges from the "shop" seed.
 * Per-caller state (cart, wishlist, addresses, payment orders, orders) lives in the account's data
 * and is reached through cart() and list(), so every handler for one account sees the same
 * objects. An online PLACE_ORDER only succeeds after CREATE_PAYMENT_ORDER has stored a matching,
 * unpaid gateway order of the same total for that caller; it then marks that order paid, so it can
 * be used only once. A new order's id is 5001 plus the count of orders across all accounts, for
 * example 5003 when two already exist. Saved reviews go into the same reviews array that the
 * product ratings and review lists read. The helpers find, pick and indexOf do linear scans, and
 * pick turns a missing key into an empty string.
 */
public final class ShopHandlers {
    public static final String SHOPPING = "Shopping";
    /** ProductType (the lists of a category, sub-category, brand, product, one product by id). */
    public static final String CATEGORY = "1", SUBCATEGORY = "2", BRAND = "3", PRODUCT = "4", BY_ID = "5";
    /** OrderStatus. */
    public static final String PROCESSING = "1", PICKED_UP = "3", DELIVERED = "4", CANCELLED = "5";

    public static void register(BackendServer server) {
        Handler categories = call -> {
            JSONArray rows = new JSONArray();
            JSONArray all = shop(call).getJSONArray("categories");
            for (int i = 0; i < all.length(); i++)
                rows.put(pick(all.getJSONObject(i), "category_id", "category_name", "category_img"));
            return rows.toString();
        };
        server.post(ApiUrls.CATEGORIES, categories);
        server.post(ApiUrls.ECOMMERCE_CATEGORIES, categories);
        server.post(ApiUrls.ECOMMERCE_SLIDERS, call -> shop(call).getJSONArray("sliders").toString());

        // The sub-categories of category_id, each with its category's id and name.
        server.post(ApiUrls.SUB_CATEGORIES, call -> {
            JSONArray rows = new JSONArray();
            JSONArray all = shop(call).getJSONArray("sub_categories");
            for (int i = 0; i < all.length(); i++) {
                JSONObject sub = all.getJSONObject(i);
                if (!sub.getString("category_id").equals(call.param("category_id")))
                    continue;
                JSONObject category = find(shop(call).getJSONArray("categories"), "category_id", sub.getString("category_id"));
                rows.put(pick(sub, "sub_category_id", "sub_category_name", "sub_category_img", "category_id")
                        .put("category_name", category.getString("category_name")));
            }
            return rows.toString();
        });
        // The brands with a product in sub_category_id.
        server.post(ApiUrls.SUB_CATEGORY_BRANDS, call -> {
            JSONArray rows = new JSONArray();
            List<String> seen = new ArrayList<>();
            for (JSONObject product : products(call)) {
                String brandId = product.getString("brand_id");
                if (product.getString("sub_category_id").equals(call.param("sub_category_id")) && !seen.contains(brandId)) {
                    seen.add(brandId);
                    rows.put(pick(find(shop(call).getJSONArray("brands"), "brand_id", brandId), "brand_id", "brand_name", "brand_img"));
                }
            }
            return rows.toString();
        });

        // One path, two shapes: the lists of a category, sub-category, brand or search filter and
        // one product (type, id, offset: an array, 10 a page); the home's lists (type only:
        // ProductListType 1 flash sale .. 4 featured) as {"products", "flash"}.
        Handler products = call -> {
            if (!call.has("offset")) {
                JSONArray rows = new JSONArray();
                for (JSONObject product : products(call)) {
                    JSONArray lists = product.getJSONArray("lists");
                    for (int i = 0; i < lists.length(); i++)
                        if (lists.getString(i).equals(call.param("type")))
                            rows.put(product(call, product));
                }
                Calendar day = Calendar.getInstance();
                String today = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
                return new JSONObject().put("products", rows).put("flash", new JSONObject()
                        .put("status", shop(call).getJSONObject("flash").getString("status"))
                        .put("time", today + " 00:00:00").put("end_time", today + " 23:59:59")).toString();
            }
            String type = call.param("type"), id = call.param("id");
            int offset = Integer.parseInt(call.param("offset"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject product : products(call))
                if (product.getString(key(type)).equals(id))
                    found.add(product);
            JSONArray rows = new JSONArray();
            for (int i = offset; i < found.size() && i < offset + 10; i++)
                rows.put(product(call, found.get(i)));
            return rows.toString();
        };
        server.post(ApiUrls.PRODUCTS, products);
        server.post(ApiUrls.PRODUCT_LIST, products);
        server.post(ApiUrls.PRODUCT_LISTS, products);
        server.post(ApiUrls.productsUrl, products);

        // How many products a category, sub-category, brand or search suggestion (type, id) has,
        // before its pages are asked (CategoryActivity, BrandActivity, SearchActivity): {"count"},
        // "1" for another type.
        server.post(ApiUrls.DETAILS_URL, call -> {
            String type = call.param("type");
            if (!type.equals(CATEGORY) && !type.equals(SUBCATEGORY) && !type.equals(BRAND) && !type.equals(PRODUCT))
                return "1";
            int count = 0;
            for (JSONObject product : products(call))
                if (product.getString(key(type)).equals(call.param("id")))
                    count++;
            return new JSONObject().put("count", String.valueOf(count)).toString();
        });

        // SearchActivity's suggestions: categories, sub-categories, brands and products whose name holds "string".
        server.post(ApiUrls.SEARCH_PRODUCTS, call -> {
            String text = call.param("string").trim().toLowerCase();
            JSONArray rows = new JSONArray();
            if (text.isEmpty())
                return rows.toString();
            String[][] kinds = {{"categories", "category_id", "category_name", "CATEGORY"},
                    {"sub_categories", "sub_category_id", "sub_category_name", "SUBCATEGORY"},
                    {"brands", "brand_id", "brand_name", "BRAND"}, {"products", "product_id", "product_name", "PRODUCT"}};
            for (String[] kind : kinds) {
                JSONArray all = shop(call).getJSONArray(kind[0]);
                for (int i = 0; i < all.length(); i++) {
                    JSONObject entry = all.getJSONObject(i);
                    if (entry.getString(kind[2]).toLowerCase().contains(text))
                        rows.put(new JSONObject().put("id", entry.getString(kind[1])).put("name", entry.getString(kind[2]))
                                .put("type", kind[3]));
                }
            }
            return rows.toString();
        });

        // The cart: a variant's new quantity (0 takes it out): 27 done, 35 no such variant.
        Handler updateCart = call -> {
            int quantity;
            try {
                quantity = Integer.parseInt(call.param("quantity").trim());
            } catch (NumberFormatException e) {
                return StatusCodes2.CODE_35.toString();
            }
            if (variant(call, call.param("product_details_id")) == null || quantity < 0)
                return StatusCodes2.CODE_35.toString();
            JSONObject cart = cart(call.account());
            if (quantity == 0)
                cart.remove(call.param("product_details_id"));
            else
                cart.put(call.param("product_details_id"), quantity);
            return StatusCodes2.CODE_27.toString();
        };
        server.post(ApiUrls.MANAGE_CART, updateCart);
        server.post(ApiUrls.UPDATE_CART, updateCart);
        server.post(ApiUrls.updateCartUrl, updateCart);
        server.post(ApiUrls.UPDATE_CART_QUANTITY, updateCart);
        // CartActivity's remove button.
        server.post(ApiUrls.CART_ITEM, call -> (cart(call.account()).remove(call.param("product_details_id")) != null
                ? StatusCodes2.CODE_27 : StatusCodes2.CODE_35).toString());
        server.post(ApiUrls.CART_COUNT, call -> new JSONObject().put("count", String.valueOf(cart(call.account()).length())).toString());
        server.post(ApiUrls.VIEW_CART, call -> {
            JSONArray rows = new JSONArray();
            JSONObject cart = cart(call.account());
            Iterator<String> ids = cart.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject product = productOfVariant(call, id);
                JSONObject variant = variant(call, id);
                rows.put(pick(variant, "product_details_id", "size", "measurement_unit", "unit_name", "unit_price", "discount",
                        "igst_rate", "cgst_rate", "sgst_rate")
                        .put("quantity", String.valueOf(cart.getInt(id))).put("product_id", product.getString("product_id"))
                        .put("product_name", product.getString("product_name")).put("image", product.getString("image")));
            }
            return rows.toString();
        });

        // The wishlist: product_id with type 1 adds (3 when there), 2 removes; 27 done, 35 no
        // such product, 4 another type. WISHLIST_PRODUCTS without a product lists it.
        Handler wishlist = call -> {
            if (!call.has("product_id")) {
                JSONArray rows = new JSONArray();
                JSONArray ids = list(call.account(), "wishlist");
                for (int i = 0; i < ids.length(); i++)
                    rows.put(product(call, find(shop(call).getJSONArray("products"), "product_id", ids.getString(i))));
                return rows.toString();
            }
            String productId = call.param("product_id");
            if (find(shop(call).getJSONArray("products"), "product_id", productId) == null)
                return StatusCodes2.CODE_35.toString();
            JSONArray ids = list(call.account(), "wishlist");
            int at = indexOf(ids, productId);
            if (call.param("type").equals("1")) {
                if (at >= 0)
                    return "3";
                ids.put(productId);
            } else if (call.param("type").equals("2")) {
                if (at < 0)
                    return StatusCodes2.CODE_35.toString();
                ids.remove(at);
            } else {
                return "4";
            }
            return StatusCodes2.CODE_27.toString();
        };
        server.post(ApiUrls.MANAGE_WISHLIST, wishlist);
        server.post(ApiUrls.UPDATE_WISHLIST, wishlist);
        server.post(ApiUrls.WISHLIST_PRODUCTS, wishlist);
        server.post(ApiUrls.wishlistUrl, wishlist);

        // Delivery addresses: the profile's address as default_address, the added ones under
        // "address"; add/update/delete: 34 done, 35 not (a field empty, no such address).
        Handler addresses = call -> {
            JSONObject data = call.account().data;
            JSONObject profile = new JSONObject().put("first_name", call.account().firstName).put("last_name", call.account().lastName)
                    .put("mobile", call.account().mobile);
            for (String key : new String[]{"address", "village", "taluka", "district", "state", "pincode"})
                profile.put(key, data.optString(key));
            return new JSONObject().put("default_address", profile).put("address", list(call.account(), "addresses")).toString();
        };
        server.post(ApiUrls.ADDRESS_LIST, addresses);
        server.post(ApiUrls.DEFAULT_ADDRESS, addresses);
        Handler saveAddress = call -> {
            String[] keys = {"name", "mobile_number", "address", "city", "district", "state", "pincode"};
            for (String key : keys)
                if (call.param(key).trim().isEmpty())
                    return StatusCodes2.CODE_35.toString();
            JSONArray list = list(call.account(), "addresses");
            JSONObject address;
            if (call.has("address_id")) {
                address = find(list, "address_id", call.param("address_id"));
                if (address == null)
                    return StatusCodes2.CODE_35.toString();
            } else {
                address = new JSONObject().put("address_id", String.valueOf(call.account().data.optInt("next_address", 1)));
                call.account().data.put("next_address", call.account().data.optInt("next_address", 1) + 1);
                list.put(address);
            }
            for (String key : keys)
                address.put(key, call.param(key).trim());
            return StatusCodes2.CODE_34.toString();
        };
        server.post(ApiUrls.ADD_ADDRESS, saveAddress);
        server.post(ApiUrls.UPDATE_ADDRESS, saveAddress);
        server.post(ApiUrls.DELETE_ADDRESS, call -> {
            JSONArray list = list(call.account(), "addresses");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("address_id").equals(call.param("address_id"))) {
                    list.remove(i);
                    return StatusCodes2.CODE_34.toString();
                }
            }
            return StatusCodes2.CODE_35.toString();
        });

        // BillingInformation: the delivery charge of a cart total (seed "shop".delivery), "2" when not a number.
        server.post(ApiUrls.DELIVERY_CHARGES, call -> {
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount").trim());
            } catch (Exception e) {
                return "2";
            }
            JSONObject delivery = shop(call).getJSONObject("delivery");
            return amount.compareTo(new BigDecimal(delivery.getString("free_above"))) >= 0 ? "0" : delivery.getString("charge");
        });

        // PaymentActivity's online payment: a gateway order of the amount, kept with the caller
        // ({"status": "1", "r_order_id", "payment_id"}, else "0" and a message).
        server.post(ApiUrls.CREATE_PAYMENT_ORDER, call -> {
            BigDecimal amount = OtherHandlers.amount(call.param("amount"));
            if (amount == null)
                return OtherHandlers.reply("0", "Please enter a valid amount");
            JSONArray payments = list(call.account(), "payment_orders");
            String number = call.account().id + "_" + (payments.length() + 1);
            JSONObject payment = new JSONObject().put("r_order_id", "order_shop" + number).put("payment_id", "SHOPPAY" + number)
                    .put("amount", amount.toPlainString());
            payments.put(payment);
            return new JSONObject(payment.toString()).put("status", "1").toString();
        });

        // PaymentActivity: the order of the cart's rows (order_details_list). Wallet orders
        // (order_type 1, payment_type 2) take total_amount from the main wallet (80 when short)
        // and record it; online ones (order_type 1, payment_type 1) need the checkout's details of
        // a gateway order of the caller for that total and its payment_id (81 no details, 82 not
        // verified); cash on delivery (2) is paid later. 34 placed, 35 an empty order.
        server.post(ApiUrls.PLACE_ORDER, call -> {
            JSONArray lines = new JSONArray(call.param("order_details_list").isEmpty() ? "[]" : call.param("order_details_list"));
            BigDecimal total = OtherHandlers.amount(call.param("total_amount"));
            if (lines.length() == 0 || total == null)
                return StatusCodes2.CODE_35.toString();
            boolean online = call.param("order_type").equals("1") && call.param("payment_type").equals("1");
            boolean wallet = call.param("order_type").equals("1") && !online;
            if (!call.param("order_type").equals("2") && !wallet && !online)
                return StatusCodes2.CODE_79.toString();
            if (online && call.param("razorpay_payment_details").isEmpty())
                return StatusCodes2.CODE_81.toString();
            if (online) {
                JSONObject paid = new JSONObject(call.param("razorpay_payment_details"));
                JSONObject payment = find(list(call.account(), "payment_orders"), "r_order_id", paid.optString("razorpay_order_id"));
                if (payment == null || !payment.getString("payment_id").equals(call.param("payment_id")) || payment.has("paid")
                        || new BigDecimal(payment.getString("amount")).compareTo(total) != 0
                        || paid.optString("razorpay_payment_id").isEmpty() || paid.optString("razorpay_signature").isEmpty())
                    return StatusCodes2.CODE_82.toString();
                payment.put("paid", paid.getString("razorpay_payment_id"));
            }
            if (wallet && !call.state().debit(call.account(), BackendState.MAIN, total))
                return StatusCodes2.CODE_80.toString();
            JSONArray orders = list(call.account(), "orders");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Calendar delivery = Calendar.getInstance();
            delivery.add(Calendar.DATE, 5);
            int number = 5001;
            for (BackendState.Account account : call.state().accounts())
                number += list(account, "orders").length();
            JSONObject order = new JSONObject().put("order_id", String.valueOf(number)).put("order_number", "OD" + number)
                    .put("order_date", now).put("expected_delivery_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(delivery.getTime()))
                    .put("payment_type", call.param("payment_type")).put("order_type", call.param("order_type"))
                    .put("order_status", PROCESSING).put("payment_status", wallet || online ? "1" : "0");
            for (String key : new String[]{"total_product_amount", "delivery_charges", "total_amount", "total_discount", "name",
                    "mobile_number", "address", "city", "district", "state", "pincode"})
                order.put(key, call.param(key));
            JSONArray details = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = new JSONObject(lines.getJSONObject(i).toString());
                JSONObject variant = variant(call, line.getString("product_details_id"));
                JSONObject product = productOfVariant(call, line.getString("product_details_id"));
                if (variant == null)
                    return StatusCodes2.CODE_35.toString();
                details.put(line.put("order_details_id", number + "-" + (i + 1)).put("product_id", product.getString("product_id"))
                        .put("product_name", product.getString("product_name")).put("image", product.getString("image"))
                        .put("size", variant.getString("size")).put("measurement_unit", variant.getString("measurement_unit"))
                        .put("unit_name", variant.getString("unit_name"))
                        .put("is_product_returnable", product.getString("returnable")).put("is_returned", "0"));
            }
            order.put("order_details", details)
                    .put("tracking", new JSONArray().put(new JSONObject().put("order_status", PROCESSING).put("status_date", now)));
            orders.put(order);
            if (wallet)
                call.state().record(call.account(), SHOPPING, total, "SUCCESS", new JSONObject().put("order_id", order.getString("order_id"))
                        .put("order_number", order.getString("order_number")));
            call.account().data.put("cart", new JSONObject());
            return StatusCodes2.CODE_34.toString();
        });

        // OrdersActivity: the caller's orders, newest first, of one tab (OrderTypeCodes: 1 pending,
        // i.e. processing, packaged or picked up; 2 delivered or returned; 3 cancelled), 10 from offset.
        server.post(ApiUrls.ORDERS, call -> {
            JSONArray orders = list(call.account(), "orders");
            String tab = call.param("status");
            List<JSONObject> found = new ArrayList<>();
            for (int i = orders.length() - 1; i >= 0; i--) {
                String status = orders.getJSONObject(i).getString("order_status");
                String statusTab = status.compareTo(DELIVERED) < 0 ? "1" : status.equals(CANCELLED) ? "3" : "2";
                if (statusTab.equals(tab))
                    found.add(orders.getJSONObject(i));
            }
            int offset = call.param("offset").isEmpty() ? 0 : Integer.parseInt(call.param("offset"));
            JSONArray rows = new JSONArray();
            for (int i = offset; i < found.size() && i < offset + 10; i++)
                rows.put(pick(found.get(i), "order_id", "order_number", "order_date", "order_status", "total_amount"));
            return rows.toString();
        });
        server.post(ApiUrls.ORDER_DETAILS, call -> {
            JSONObject order = order(call);
            if (order == null)
                return StatusCodes2.CODE_35.toString();
            JSONObject head = new JSONObject(order.toString());
            head.remove("order_details");
            head.remove("tracking");
            return new JSONObject().put("order", head).put("order_details", order.getJSONArray("order_details")).toString();
        });
        server.post(ApiUrls.TRACK_ORDER, call -> {
            JSONObject order = order(call);
            return order == null ? new JSONArray().toString() : order.getJSONArray("tracking").toString();
        });
        // OrdersDetailsActivity asks the cancel charge first: "1" none, else {charges, is_flat_percent}.
        server.post(ApiUrls.ORDER_CANCEL_CHARGES, call -> {
            JSONObject charges = shop(call).getJSONObject("cancel_charges");
            return new BigDecimal(charges.getString("charges")).signum() == 0 ? "1" : charges.toString();
        });
        // A processing or packed order is cancelled and a wallet payment refunded: 27; else 35.
        server.post(ApiUrls.CANCEL_ORDER, call -> {
            JSONObject order = order(call);
            if (order == null || order.getString("order_status").compareTo(PICKED_UP) >= 0)
                return StatusCodes2.CODE_35.toString();
            setStatus(order, CANCELLED);
            if (order.getString("payment_status").equals("1")) {
                BigDecimal total = new BigDecimal(order.getString("total_amount"));
                call.state().credit(call.account(), BackendState.MAIN, total);
                call.state().record(call.account(), SHOPPING, total, "SUCCESS", new JSONObject().put("credit", true).put("refund", true)
                        .put("order_id", order.getString("order_id")).put("order_number", order.getString("order_number")));
            }
            return StatusCodes2.CODE_27.toString();
        });
        // A delivered order's product is returned: 27; 3 returned before, 4 more than 7 days
        // after delivery, 5 not delivered, 35 no such product.
        server.post(ApiUrls.RETURN_PRODUCT, call -> {
            JSONObject order = order(call);
            JSONObject line = order == null ? null : find(order.getJSONArray("order_details"), "product_details_id", call.param("product_details_id"));
            if (line == null)
                return StatusCodes2.CODE_35.toString();
            if (!order.getString("order_status").equals(DELIVERED))
                return "5";
            if (line.getString("is_returned").equals("1"))
                return "3";
            JSONArray tracking = order.getJSONArray("tracking");
            Date delivered = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tracking.getJSONObject(tracking.length() - 1).getString("status_date"));
            if (new Date().getTime() - delivered.getTime() > 7L * 24 * 3600 * 1000)
                return "4";
            line.put("is_returned", "1").put("return_reason", call.param("reason"));
            return StatusCodes2.CODE_27.toString();
        });

        // Reviews: the product's (seed "shop".reviews and the ones saved), "1" when none; the
        // caller's own ("1" when none); SAVE_REVIEW adds or (rating_id) replaces the caller's.
        server.post(ApiUrls.reviewsUrl, call -> {
            JSONArray rows = new JSONArray();
            JSONArray reviews = shop(call).getJSONArray("reviews");
            for (int i = reviews.length() - 1; i >= 0; i--)
                if (reviews.getJSONObject(i).getString("product_id").equals(call.param("product_id")))
                    rows.put(reviews.getJSONObject(i));
            return rows.length() == 0 ? "1" : rows.toString();
        });
        server.post(ApiUrls.myReviewUrl, call -> {
            JSONObject review = myReview(call);
            return review == null ? "1" : pick(review, "rating", "review", "rating_id").toString();
        });
        server.post(ApiUrls.SAVE_REVIEW, call -> {
            if (find(shop(call).getJSONArray("products"), "product_id", call.param("product_id")) == null)
                return StatusCodes2.CODE_35.toString();
            JSONObject review = myReview(call);
            JSONArray reviews = shop(call).getJSONArray("reviews");
            if (review == null) {
                review = new JSONObject().put("rating_id", String.valueOf(reviews.length() + 1)).put("product_id", call.param("product_id"))
                        .put("customer_id", call.account().id);
                reviews.put(review);
            }
            review.put("first_name", call.account().firstName).put("last_name", call.account().lastName)
                    .put("rating", call.param("rating")).put("review", call.param("review"))
                    .put("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return StatusCodes2.CODE_27.toString();
        });
    }

    public static JSONObject shop(Call call) {
        return (JSONObject) call.state().seed("shop");
    }

    public static List<JSONObject> products(Call call) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = shop(call).getJSONArray("products");
        for (int i = 0; i < all.length(); i++)
            list.add(all.getJSONObject(i));
        return list;
    }

    /** A product as the lists read it: the caller's wishlist mark, the rating of its reviews, its variants with the cart's quantity. */
    public static JSONObject product(Call call, JSONObject product) throws Exception {
        JSONObject row = pick(product, "product_id", "product_name", "description", "brand_id", "image");
        row.put("brand_name", find(shop(call).getJSONArray("brands"), "brand_id", product.getString("brand_id")).getString("brand_name"));
        row.put("in_wishlist", indexOf(list(call.account(), "wishlist"), product.getString("product_id")) >= 0 ? "1" : "0");
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        JSONArray reviews = shop(call).getJSONArray("reviews");
        for (int i = 0; i < reviews.length(); i++) {
            if (reviews.getJSONObject(i).getString("product_id").equals(product.getString("product_id"))) {
                sum = sum.add(new BigDecimal(reviews.getJSONObject(i).getString("rating")));
                count++;
            }
        }
        row.put("rating", count == 0 ? "0" : sum.divide(BigDecimal.valueOf(count), 1, RoundingMode.HALF_UP).toPlainString());
        JSONArray variants = new JSONArray();
        JSONArray all = product.getJSONArray("variants");
        for (int i = 0; i < all.length(); i++) {
            JSONObject variant = all.getJSONObject(i);
            variants.put(pick(variant, "product_details_id", "size", "measurement_unit", "unit_name", "unit_price", "discount")
                    .put("cart_quantity", String.valueOf(cart(call.account()).optInt(variant.getString("product_details_id"), 0))));
        }
        return row.put("varients", variants);
    }

    /** The product's field a ProductType selects by. */
    public static String key(String type) {
        return type.equals(CATEGORY) ? "category_id" : type.equals(SUBCATEGORY) ? "sub_category_id"
                : type.equals(BRAND) ? "brand_id" : "product_id";
    }

    public static JSONObject variant(Call call, String productDetailsId) throws Exception {
        JSONObject product = productOfVariant(call, productDetailsId);
        return product == null ? null : find(product.getJSONArray("variants"), "product_details_id", productDetailsId);
    }

    public static JSONObject productOfVariant(Call call, String productDetailsId) throws Exception {
        for (JSONObject product : products(call))
            if (find(product.getJSONArray("variants"), "product_details_id", productDetailsId) != null)
                return product;
        return null;
    }

    /** The caller's cart: product_details_id to quantity, kept in the account's entry. */
    public static JSONObject cart(BackendState.Account account) throws Exception {
        if (!account.data.has("cart"))
            account.data.put("cart", new JSONObject());
        return account.data.getJSONObject("cart");
    }

    public static JSONArray list(BackendState.Account account, String name) throws Exception {
        JSONArray list = OtherHandlers.list(account, name);
        // A seed order has no dates: it was placed and its steps made today, when first read.
        for (int i = 0; name.equals("orders") && i < list.length(); i++) {
            JSONObject order = list.getJSONObject(i);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            if (!order.has("order_date"))
                order.put("order_date", now).put("expected_delivery_date", now);
            for (int j = 0; j < order.getJSONArray("tracking").length(); j++)
                if (!order.getJSONArray("tracking").getJSONObject(j).has("status_date"))
                    order.getJSONArray("tracking").getJSONObject(j).put("status_date", now);
        }
        return list;
    }

    public static JSONObject order(Call call) throws Exception {
        return find(list(call.account(), "orders"), "order_id", call.param("order_id"));
    }

    public static void setStatus(JSONObject order, String status) throws Exception {
        order.put("order_status", status);
        order.getJSONArray("tracking").put(new JSONObject().put("order_status", status)
                .put("status_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
    }

    public static JSONObject myReview(Call call) throws Exception {
        JSONArray reviews = shop(call).getJSONArray("reviews");
        for (int i = 0; i < reviews.length(); i++) {
            JSONObject review = reviews.getJSONObject(i);
            if (review.getString("product_id").equals(call.param("product_id")) && review.optString("customer_id").equals(call.account().id))
                return review;
        }
        return null;
    }

    public static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++)
            if (array.getJSONObject(i).optString(key).equals(value))
                return array.getJSONObject(i);
        return null;
    }

    public static int indexOf(JSONArray array, String value) throws Exception {
        for (int i = 0; i < array.length(); i++)
            if (array.getString(i).equals(value))
                return i;
        return -1;
    }

    public static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : keys)
            row.put(key, from.optString(key));
        return row;
    }
}
