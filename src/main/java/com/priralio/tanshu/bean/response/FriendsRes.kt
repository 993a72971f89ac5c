/*
 * Wraps the friends list, which defaults to an empty mutable list.
 */
package com.priralio.tanshu.bean.response

data class FriendsRes(val friends: ArrayList<FriendRes> = arrayListOf())
