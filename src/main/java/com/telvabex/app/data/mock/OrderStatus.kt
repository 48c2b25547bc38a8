/*
 * Lists the states an order can hold, from needing review to failed.
 */
package com.telvabex.app.data.mock

enum class OrderStatus { NeedsReview, Approved, SentToSage, Failed }
