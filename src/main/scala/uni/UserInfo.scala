package uni

/** information about the current user */
case class UserInfo(name: String, home: String, dir: String) {
}
