package com.dordetor.softstarsdk;

// 遊戲內購買：與 dordetorPayment 相同的付款頁面，另帶 item_id
public class IngamePayment extends dordetorPayment {
}
