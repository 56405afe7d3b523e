{
    "user": {
        "id": "",
        "name": ""
    }
}
