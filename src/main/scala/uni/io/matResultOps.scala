package uni.io

import uni.data.*

enum JoinType:
  case Inner, Left

enum AggOp(val of: Seq[Double] => Double):
  case Sum extends AggOp(_.sum)
  case Mean extends AggOp(xs => xs.sum / xs.size)
  case Min extends AggOp(_.min)
  case Max extends AggOp(_.max)
  case Count extends AggOp(_.size.toDouble)

object matResultOps:
  private def rowsOf(m: MatD): Seq[Seq[Double]] = m.data.toSeq.grouped(m.cols).toSeq

  /**
   * Each left row joined to each right row with an equal key, the right key column left out;
   * with Left, a left row that matches none gets NaN for the right columns.
   */
  def merge(left: MatD, right: MatD, leftKey: Int = 0, rightKey: Int = 0, how: JoinType = JoinType.Inner): MatD =
    val rest = rowsOf(right).map(r => r(rightKey) -> r.patch(rightKey, Nil, 1))
    val joined = rowsOf(left).flatMap { l =>
      val hits = rest.collect { case (k, r) if k == l(leftKey) => l ++ r }
      if hits.isEmpty && how == JoinType.Left then Seq(l ++ Seq.fill(right.cols - 1)(Double.NaN)) else hits
    }
    new Mat(joined.length, left.cols + right.cols - 1, joined.flatten.toArray)

  /** A row for each distinct key, in the order they first appear, the other columns aggregated by op. */
  def groupBy(m: MatD, key: Int, op: AggOp): MatD =
    val rs = rowsOf(m)
    val groups = rs.groupBy(_(key))
    val keys = rs.map(_(key)).distinct
    MatD.tabulate(keys.length, m.cols)((i, j) => if j == key then keys(i) else op.of(groups(keys(i)).map(_(j))))
