package com.umeng.update;

public class UpdateResponse {
}
