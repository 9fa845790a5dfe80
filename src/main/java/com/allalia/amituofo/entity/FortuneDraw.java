/*
 * Picks one of 190 fixed Chinese text entries by simulated dice rolls and returns it after passing
 * it through ChineseConverter.toLocalChinese. drawFortune first sums 18 random rolls, in three
 * rounds of six, into a list index. It then calls buildFortuneList, which builds the table afresh
 * in a fixed order, stores it in the fortuneList field and returns it, and the entry at the summed
 * index is read from that list. The roll formula and the table length are tied together: the
 * largest possible sum is the last index, so both must change together.
 */
package com.allalia.amituofo.entity;

import com.allalia.amituofo.util.ChineseConverter;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no explicit constructor or constructor-set state, so an instance can be made with the
 * default constructor and drawFortune called any number of times; draws share nothing except the
 * field, which each draw overwrites.
 */
public final class FortuneDraw {

    /**
     * Null until the first draw, then refers to the list built by the latest buildFortuneList
     * call; drawFortune reads from the returned reference, which is this same object.
     */
    private List<String> fortuneList;
    /**
     * The position of each add call below is the index a roll sum maps to, so inserting, removing
     * or reordering entries changes which text every later sum selects. Each entry is a heading, a
     * blank line made by the two newlines, then an explanation after 解释：.
     */
    private final List<String> buildFortuneList() {
        // A fresh ArrayList is made on every call, so repeated draws never append a second copy of
        // the table; the previous list is dropped from the field rather than cleared.
        this.fortuneList = new ArrayList<>();
        // This local and every numbered local after it alias the same field list, so all the adds
        // below land in one list in call order, and the last local returned at the end is that
        // list too.
        List<String> fortuneList = this.fortuneList;
        // Index 0, the only entry without a numbered heading; the draw lands here only when all 18
        // rolls come up 0, a chance of one in 4 to the 18th power.
        fortuneList.add("已得无所得也\n\n解释：您已得无所得了");
        List<String> fortuneList2 = this.fortuneList;
        // From here the Chinese numeral in each heading equals the list index, so 一者 sits at index
        // 1 and 一百八十九者 at index 189; an edit that shifts one entry breaks this match for every
        // entry after it.
        fortuneList2.add("一者 求上乘得不退\n\n解释：追求大乘的佛法，不会退转");
        List<String> fortuneList3 = this.fortuneList;
        // Index 2 is reached only when a single round rolls 2 at position j=0 and all other 17
        // rolls are 0, so it has exactly three roll patterns, one per round.
        fortuneList3.add("二者 所求果现当证\n\n解释：追求的道果，今生可得证");
        List<String> fortuneList4 = this.fortuneList;
        // Index 3 has several roll patterns, for example a 3 at j=0 in one round, or a 1 at j=0 in
        // one round plus a 2 at j=0 in another, or a 1 at j=0 in all three rounds.
        fortuneList4.add("三者 求中乘得不退\n\n解释：追求中乘的佛法，不会退转");
        List<String> fortuneList5 = this.fortuneList;
        fortuneList5.add("四者 求下乘得不退\n\n解释：追求小乘的佛法，不会退转");
        List<String> fortuneList6 = this.fortuneList;
        fortuneList6.add("五者 求神通得成就\n\n解释：想要求的神通，能够得到成就");
        List<String> fortuneList7 = this.fortuneList;
        fortuneList7.add("六者 修四梵得成就\n\n解释：想要修四种的梵行，能够得到成就");
        List<String> fortuneList8 = this.fortuneList;
        fortuneList8.add("七者 修世禅得成就\n\n解释：想要修世间禅定，能够得到成就");
        List<String> fortuneList9 = this.fortuneList;
        fortuneList9.add("八者 所欲受得妙戒\n\n解释：想要去受戒，可以满愿得戒");
        List<String> fortuneList10 = this.fortuneList;
        fortuneList10.add("九者 所曾受得戒具\n\n解释：曾经所受过的戒，可以满愿，得到戒具");
        List<String> fortuneList11 = this.fortuneList;
        fortuneList11.add("十者 求上乘未住信\n\n解释：想要追求大乘的佛法，但是信心，还没有坚定");
        List<String> fortuneList12 = this.fortuneList;
        fortuneList12.add("十一者 求中乘未住信\n\n解释：想要追求中乘的佛法，但是信心，还没有坚定");
        List<String> fortuneList13 = this.fortuneList;
        fortuneList13.add("十二者 求下乘未住信\n\n解释：想要追求小乘的佛法，但是信心，还没有坚定");
        List<String> fortuneList14 = this.fortuneList;
        fortuneList14.add("十三者 所观人为善友\n\n解释：现在的人，是位有益的朋友");
        List<String> fortuneList15 = this.fortuneList;
        fortuneList15.add("十四者 随所闻是正法\n\n解释：所听闻的，是正信的佛法");
        List<String> fortuneList16 = this.fortuneList;
        fortuneList16.add("十五者 所观人为恶友\n\n解释：现在的人，是位恶友");
        List<String> fortuneList17 = this.fortuneList;
        fortuneList17.add("十六者 随所闻非正教\n\n解释：所听闻的，不是正信的佛法");
        List<String> fortuneList18 = this.fortuneList;
        fortuneList18.add("十七者 所观人有实德\n\n解释：现在的人，是位真实修行有德之人");
        List<String> fortuneList19 = this.fortuneList;
        fortuneList19.add("十八者 所观人无实德\n\n解释：现在的人，不是位真实修行，是无德之人");
        List<String> fortuneList20 = this.fortuneList;
        fortuneList20.add("十九者 所观义不错谬\n\n解释：现在所问的理论，这个理论是正确的");
        List<String> fortuneList21 = this.fortuneList;
        fortuneList21.add("二十者 所观义是错谬\n\n解释：现在所问的理论，这个理论不是正确的，是错误的");
        List<String> fortuneList22 = this.fortuneList;
        fortuneList22.add("二十一者 有所诵不错谬\n\n解释：现在念诵的，是正确的");
        List<String> fortuneList23 = this.fortuneList;
        fortuneList23.add("二十二者 有所诵是错谬\n\n解释：现在念诵的，是不正确的");
        List<String> fortuneList24 = this.fortuneList;
        fortuneList24.add("二十三者 所修行不错谬\n\n解释：现在修行的方法，是正确的");
        List<String> fortuneList25 = this.fortuneList;
        fortuneList25.add("二十四者 所见闻是善相\n\n解释：所看见，所听闻的现象是有益的");
        List<String> fortuneList26 = this.fortuneList;
        fortuneList26.add("二十五者 有所证为正实\n\n解释：观于所证，是真实的");
        List<String> fortuneList27 = this.fortuneList;
        fortuneList27.add("二十六者 有所学是错谬\n\n解释：所学的，是错误的");
        List<String> fortuneList28 = this.fortuneList;
        fortuneList28.add("二十七者 所见闻非善相\n\n解释：所看见，所听闻的现象，是不好的现象");
        List<String> fortuneList29 = this.fortuneList;
        fortuneList29.add("二十八者 有所证非正法\n\n解释：所证的，不是正法");
        List<String> fortuneList30 = this.fortuneList;
        fortuneList30.add("二十九者 有所获邪神持\n\n解释：所护持的是邪神");
        List<String> fortuneList31 = this.fortuneList;
        fortuneList31.add("三十者 所能说邪智辩\n\n解释：所说的，是邪说世智辩聪");
        List<String> fortuneList32 = this.fortuneList;
        fortuneList32.add("三十一者 所玄知非人力\n\n解释：能知晓他人不知的能力非人力所为");
        List<String> fortuneList33 = this.fortuneList;
        fortuneList33.add("三十二者 应先习观智道\n\n解释：佛法深如海，应先学习观智方面的修持方法");
        List<String> fortuneList34 = this.fortuneList;
        fortuneList34.add("三十三者 应先习禅定道\n\n解释：佛法深如海，应先学习禅定方面的修持方法");
        List<String> fortuneList35 = this.fortuneList;
        fortuneList35.add("三十四者 观所学无障碍\n\n解释：现在所学习，没有障碍");
        List<String> fortuneList36 = this.fortuneList;
        fortuneList36.add("三十五者 观所学是所宜\n\n解释：现在所学习的，是适合的");
        List<String> fortuneList37 = this.fortuneList;
        fortuneList37.add("三十六者 观所学非所宜\n\n解释：现在所学习的，是不适合的");
        List<String> fortuneList38 = this.fortuneList;
        fortuneList38.add("三十七者 观所学是宿习\n\n解释：现在所学习的，是过去世的宿世习气");
        List<String> fortuneList39 = this.fortuneList;
        fortuneList39.add("三十八者 观所学非宿习\n\n解释：现在所学习的，不是过去世的宿世习气");
        List<String> fortuneList40 = this.fortuneList;
        fortuneList40.add("三十九者 观所学善增长\n\n解释：现在所学习的，可以使善德增长");
        List<String> fortuneList41 = this.fortuneList;
        fortuneList41.add("四十者 观所学方便少\n\n解释：现在所学习的，方便方法较少");
        List<String> fortuneList42 = this.fortuneList;
        fortuneList42.add("四十一者 观所学无进趣\n\n解释：现在所学习的，没有进步");
        List<String> fortuneList43 = this.fortuneList;
        fortuneList43.add("四十二者 所求果现未得\n\n解释：观察所求的果报，现在还没有证到");
        List<String> fortuneList44 = this.fortuneList;
        fortuneList44.add("四十三者 求出家当得去\n\n解释：观察要求出家，因缘和合，可以满愿");
        List<String> fortuneList45 = this.fortuneList;
        fortuneList45.add("四十四者 求闻法得教示\n\n解释：观于所希望听闻的，与学习的教法，可以满愿");
        List<String> fortuneList46 = this.fortuneList;
        fortuneList46.add("四十五者求经卷得读诵\n\n解释：观于所要求的经卷，可以读诵");
        List<String> fortuneList47 = this.fortuneList;
        fortuneList47.add("四十六者 观所作是魔事\n\n解释：所观察的事，是作魔事");
        List<String> fortuneList48 = this.fortuneList;
        fortuneList48.add("四十七者 观所作事成就\n\n解释：所作之事情，可以成就");
        List<String> fortuneList49 = this.fortuneList;
        fortuneList49.add("四十八者 观所作事不成\n\n解释：所作的事，没有办法满愿");
        List<String> fortuneList50 = this.fortuneList;
        fortuneList50.add("四十九者 求大富财盈满\n\n解释：要求大财富，财盈满满，可以满愿");
        List<String> fortuneList51 = this.fortuneList;
        fortuneList51.add("五十者 求官位当得获\n\n解释：要求官职，可以满愿");
        List<String> fortuneList52 = this.fortuneList;
        fortuneList52.add("五十一者 求寿命得延年\n\n解释：要求延长寿命，可以满愿");
        List<String> fortuneList53 = this.fortuneList;
        fortuneList53.add("五十二者 求世仙当得获\n\n解释：要求世间仙道，可以满愿");
        List<String> fortuneList54 = this.fortuneList;
        fortuneList54.add("五十三者 观学问多所达\n\n解释：所学的学问，多所通达");
        List<String> fortuneList55 = this.fortuneList;
        fortuneList55.add("五十四者 观学问少所达\n\n解释：所学的学问，没有很通达");
        List<String> fortuneList56 = this.fortuneList;
        fortuneList56.add("五十五者 求师友得如意\n\n解释：所求的师父，或朋友，可以如意满愿");
        List<String> fortuneList57 = this.fortuneList;
        fortuneList57.add("五十六者 求弟子得如意\n\n解释：所求的弟子，可以如意满愿");
        List<String> fortuneList58 = this.fortuneList;
        fortuneList58.add("五十七者 求父母得如意\n\n解释：所求的父母，可以如意满愿");
        List<String> fortuneList59 = this.fortuneList;
        fortuneList59.add("五十八者 求男女得如意\n\n解释：要求合意之男，女，可以如意满愿");
        List<String> fortuneList60 = this.fortuneList;
        fortuneList60.add("五十九者 求妻妾得如意\n\n解释：要求合意之妻子，可以如意满愿");
        List<String> fortuneList61 = this.fortuneList;
        fortuneList61.add("六十者 求同伴得如意\n\n解释：要求的同伴，可以如意满愿");
        List<String> fortuneList62 = this.fortuneList;
        fortuneList62.add("六十一者 观所虑得和合\n\n解释：正在忧虑的事情，可以得到和合的结果");
        List<String> fortuneList63 = this.fortuneList;
        fortuneList63.add("六十二者 所观人心怀恚\n\n解释：所观察的人，心里充满瞋恚之意");
        List<String> fortuneList64 = this.fortuneList;
        fortuneList64.add("六十三者 求无恨得欢喜\n\n解释：希望其没有恨意，而且可以得到欢喜之意，得如意满愿");
        List<String> fortuneList65 = this.fortuneList;
        fortuneList65.add("六十四者 求和合得如意\n\n解释：要求双方和合，可以得到如意满愿");
        List<String> fortuneList66 = this.fortuneList;
        fortuneList66.add("六十五者 所观人心欢喜\n\n解释：被占察的人，心怀欢喜之意");
        List<String> fortuneList67 = this.fortuneList;
        fortuneList67.add("六十六者 所思人得会见\n\n解释：心里所思念的人，可以见面相会");
        List<String> fortuneList68 = this.fortuneList;
        fortuneList68.add("六十七者 所思人不复会\n\n解释：心里所思念的人，没有办法见面相会");
        List<String> fortuneList69 = this.fortuneList;
        fortuneList69.add("六十八者 所请唤得来集\n\n解释：观所邀请来的，可以相聚在一起");
        List<String> fortuneList70 = this.fortuneList;
        fortuneList70.add("六十九者 所憎恶得离之\n\n解释：所讨厌憎恶的人，可以远离而去");
        List<String> fortuneList71 = this.fortuneList;
        fortuneList71.add("七十者 所爱敬得近之\n\n解释：所遵敬恭爱的人，可以得到亲近的因缘");
        List<String> fortuneList72 = this.fortuneList;
        fortuneList72.add("七十一者 观欲聚得和集\n\n解释：想要欢喜相聚，可以得到和合相聚");
        List<String> fortuneList73 = this.fortuneList;
        fortuneList73.add("七十二者 观欲聚不和集\n\n解释：想要欢喜相聚，无法和谐相聚");
        List<String> fortuneList74 = this.fortuneList;
        fortuneList74.add("七十三者 所请唤不得来\n\n解释：所邀请的，没有办法来");
        List<String> fortuneList75 = this.fortuneList;
        fortuneList75.add("七十四者 所期人必当至\n\n解释：所等待盼望的人，一定会来，可以满愿");
        List<String> fortuneList76 = this.fortuneList;
        fortuneList76.add("七十五者 所期人住不来\n\n解释：所等待盼望的人，无法居留，无法满愿");
        List<String> fortuneList77 = this.fortuneList;
        fortuneList77.add("七十六者 所观人得安吉\n\n解释：所观的人，可以平安吉祥");
        List<String> fortuneList78 = this.fortuneList;
        fortuneList78.add("七十七者 所观人不安吉\n\n解释：所观察的人，无法平安吉祥");
        List<String> fortuneList79 = this.fortuneList;
        fortuneList79.add("七十八者 所观人已无身\n\n解释：所观察的人，已经命终");
        List<String> fortuneList80 = this.fortuneList;
        fortuneList80.add("七十九者 所望见得睹之\n\n解释：所希望看到的，可以看见满愿");
        List<String> fortuneList81 = this.fortuneList;
        fortuneList81.add("八十者 所求觅得见之\n\n解释：所寻觅的，可以得见满愿");
        List<String> fortuneList82 = this.fortuneList;
        fortuneList82.add("八十一者 求所闻得吉语\n\n解释：所听闻的，是吉祥之语");
        List<String> fortuneList83 = this.fortuneList;
        fortuneList83.add("八十二者 所求见不如意\n\n解释：所要求会见的，不会如意，无法会见");
        List<String> fortuneList84 = this.fortuneList;
        fortuneList84.add("八十三者 观所疑即为实\n\n解释：所占察怀疑的事情，就是事实");
        List<String> fortuneList85 = this.fortuneList;
        fortuneList85.add("八十四者 观所疑为不实\n\n解释：所占察怀疑的事情，不是事实");
        List<String> fortuneList86 = this.fortuneList;
        fortuneList86.add("八十五者 所观人不和合\n\n解释：所占察的人，不和合");
        List<String> fortuneList87 = this.fortuneList;
        fortuneList87.add("八十六者 求佛事当得获\n\n解释：所要求的佛事，可以获得");
        List<String> fortuneList88 = this.fortuneList;
        fortuneList88.add("八十七者 求供具当得获\n\n解释：所要求的供具，可以获得");
        List<String> fortuneList89 = this.fortuneList;
        fortuneList89.add("八十八者 求资生得如意\n\n解释：所要求的资生物品，可以如意满愿");
        List<String> fortuneList90 = this.fortuneList;
        fortuneList90.add("八十九者 求资生少得获\n\n解释：所要求的资生物品，获得很少");
        List<String> fortuneList91 = this.fortuneList;
        fortuneList91.add("九十者 有所求皆当得\n\n解释：所要求的，都能得到");
        List<String> fortuneList92 = this.fortuneList;
        fortuneList92.add("九十一者 有所求皆不得\n\n解释：所要求的，都无法如愿");
        List<String> fortuneList93 = this.fortuneList;
        fortuneList93.add("九十二者 有所求少得获\n\n解释：所要求的，获得很少");
        List<String> fortuneList94 = this.fortuneList;
        fortuneList94.add("九十三者 有所求得如意\n\n解释：所有要求的，可以如意");
        List<String> fortuneList95 = this.fortuneList;
        fortuneList95.add("九十四者 有所求速当得\n\n解释：所要求的，很快就会得到");
        List<String> fortuneList96 = this.fortuneList;
        fortuneList96.add("九十五者 有所求久当得\n\n解释：所有要求的，过了很久才会得到");
        List<String> fortuneList97 = this.fortuneList;
        fortuneList97.add("九十六者 有所求而损失\n\n解释：因为有所求，而损失");
        List<String> fortuneList98 = this.fortuneList;
        fortuneList98.add("九十七者 有所求得吉利\n\n解释：因有所求，而得吉利");
        List<String> fortuneList99 = this.fortuneList;
        fortuneList99.add("九十八者 有所求而受苦\n\n解释：因为有所求，而受苦");
        List<String> fortuneList100 = this.fortuneList;
        fortuneList100.add("九十九者 观所失求当得\n\n解释：观于所失去的，可以求得回来");
        List<String> fortuneList101 = this.fortuneList;
        // Index 100 is one reachable middle sum: a round of all 3s gives 63, a second round with
        // only j=5 rolling 3 gives 18, and a third with j=4 rolling 3 and j=1 rolling 1 gives 15 +
        // 4, for 63 + 18 + 19 = 100.
        fortuneList101.add("一百者 观所失求不得\n\n解释：观于所失去的，无法再求得回来");
        List<String> fortuneList102 = this.fortuneList;
        fortuneList102.add("一百一者 观所失自还得\n\n解释：观于所失去的，自己还会得到，或失而复得");
        List<String> fortuneList103 = this.fortuneList;
        fortuneList103.add("一百二者 求离厄得脱难\n\n解释：要求脱离危险困厄，可以脱离");
        List<String> fortuneList104 = this.fortuneList;
        fortuneList104.add("一百三者 求离病得除愈\n\n解释：观于疾病，可以得到痊愈");
        List<String> fortuneList105 = this.fortuneList;
        fortuneList105.add("一百四者 观所去无障碍\n\n解释：观于所要去的地方，没有障难");
        List<String> fortuneList106 = this.fortuneList;
        fortuneList106.add("一百五者 观所去有障难\n\n解释：观所要去的地方，将会有障碍与困难");
        List<String> fortuneList107 = this.fortuneList;
        fortuneList107.add("一百六者 观所住得安止\n\n解释：观于所居住的地方，可以平安居住");
        List<String> fortuneList108 = this.fortuneList;
        fortuneList108.add("一百七者 观所住不得安\n\n解释：观于所居住的地方，居住不得安宁");
        List<String> fortuneList109 = this.fortuneList;
        fortuneList109.add("一百八者 所向处得安快\n\n解释：所要去的地方，可以得到平安快乐");
        List<String> fortuneList110 = this.fortuneList;
        fortuneList110.add("一百九者 所向处有厄难\n\n解释：所要去的地方，会有危险和困难");
        List<String> fortuneList111 = this.fortuneList;
        fortuneList111.add("一百一十者 所向处为魔网\n\n解释：所要去的地方，是恶魔所聚集之地方");
        List<String> fortuneList112 = this.fortuneList;
        fortuneList112.add("一百一十一者 所向处难开化\n\n解释：所要去的地方，很难予以开化教导");
        List<String> fortuneList113 = this.fortuneList;
        fortuneList113.add("一百一十二者 所向处可开化\n\n解释：所想要去的地方，可以开化教导");
        List<String> fortuneList114 = this.fortuneList;
        fortuneList114.add("一百一十三者 所向处自获利\n\n解释：所要去的地方，可以自然获得利益");
        List<String> fortuneList115 = this.fortuneList;
        fortuneList115.add("一百一十四者 所游路无恼害\n\n解释：所要去的旅游路上，没有困扰和烦恼");
        List<String> fortuneList116 = this.fortuneList;
        fortuneList116.add("一百一十五者 所游路有恼害\n\n解释：所要去旅游的路上，将有困难和烦恼，");
        List<String> fortuneList117 = this.fortuneList;
        // Indices 116 through 122 read as outcomes for a ruler and the country, a block that sits
        // close to the roughly 128 average sum the draw tends toward.
        fortuneList117.add("一百一十六者 君民恶饥馑起\n\n解释：君王与人民，因无道而起饥馑灾");
        List<String> fortuneList118 = this.fortuneList;
        fortuneList118.add("一百一十七者 君民恶多疾疫\n\n解释：君王与人民无道，起疾疫灾");
        List<String> fortuneList119 = this.fortuneList;
        fortuneList119.add("一百一十八者 君民好国丰乐\n\n解释：君王有道，人民安良，国家安乐");
        List<String> fortuneList120 = this.fortuneList;
        fortuneList120.add("一百一十九者 君无道国灾乱\n\n解释：君王无道，国家有灾乱");
        List<String> fortuneList121 = this.fortuneList;
        fortuneList121.add("一百二十者君 君修德灾乱灭\n\n解释：君王有德，可使灾乱消灭，国家平定");
        List<String> fortuneList122 = this.fortuneList;
        fortuneList122.add("一百二十一者 君行恶国将破\n\n解释：君王恶行无德，将使国家急速灭亡");
        List<String> fortuneList123 = this.fortuneList;
        fortuneList123.add("一百二十二者 君修善国还立\n\n解释：君王若修十善，可以使国家复兴");
        List<String> fortuneList124 = this.fortuneList;
        fortuneList124.add("一百二十三者 观所避得度难\n\n解释：观于避难，可以脱险");
        List<String> fortuneList125 = this.fortuneList;
        fortuneList125.add("一百二十四者 观所避不脱难\n\n解释：观于避难，无法脱险");
        List<String> fortuneList126 = this.fortuneList;
        fortuneList126.add("一百二十五者 所住处众安隐\n\n解释：所住处之大众，安和稳定");
        List<String> fortuneList127 = this.fortuneList;
        fortuneList127.add("一百二十六者 所住处有障难\n\n解释：所居住的地方，会有障碍危险");
        List<String> fortuneList128 = this.fortuneList;
        fortuneList128.add("一百二十七者 所依聚众不安\n\n解释：所依附的集聚，住众不安");
        List<String> fortuneList129 = this.fortuneList;
        fortuneList129.add("一百二十八者 闲静处无诸难\n\n解释：闲静处，没有任何障碍困难");
        List<String> fortuneList130 = this.fortuneList;
        fortuneList130.add("一百二十九者 观怪异无损害\n\n解释：观于这些怪异的现象，没有损害");
        List<String> fortuneList131 = this.fortuneList;
        fortuneList131.add("一百三十者 观怪异有损害\n\n解释：观于这些怪异的现象，将会有所损害");
        List<String> fortuneList132 = this.fortuneList;
        fortuneList132.add("一百三十一者 观怪异精进安\n\n解释：观于这些怪异的现象，只要更加精进用功，就会转为安详");
        List<String> fortuneList133 = this.fortuneList;
        fortuneList133.add("一百三十二者 观所梦无损害\n\n解释：观于所梦见的，不会有损害");
        List<String> fortuneList134 = this.fortuneList;
        fortuneList134.add("一百三十三者 观所梦有所损\n\n解释：观于所梦见的，会有所损害");
        List<String> fortuneList135 = this.fortuneList;
        fortuneList135.add("一百三十四者 观所梦精进安\n\n解释：观于所梦见的现象，只要精进用功，就可以转为安详");
        List<String> fortuneList136 = this.fortuneList;
        fortuneList136.add("一百三十五者 观所梦为吉利\n\n解释：观于所梦见的，是吉祥的事");
        List<String> fortuneList137 = this.fortuneList;
        fortuneList137.add("一百三十六者 观障乱速得离\n\n解释：观于障碍灾乱，很快就会离去");
        List<String> fortuneList138 = this.fortuneList;
        fortuneList138.add("一百三十七者 观障乱渐得离\n\n解释：观于障碍灾乱，将会渐渐离去");
        List<String> fortuneList139 = this.fortuneList;
        fortuneList139.add("一百三十八者 观障乱不得离\n\n解释：观于障碍灾乱，无法脱离");
        List<String> fortuneList140 = this.fortuneList;
        fortuneList140.add("一百三十九者 观障乱一心除\n\n解释：观于障碍灾乱，只要一心修行，即可除去");
        List<String> fortuneList141 = this.fortuneList;
        fortuneList141.add("一百四十者 观所难速得脱\n\n解释：观于所遭受的困难，很快就会得到解脱");
        List<String> fortuneList142 = this.fortuneList;
        fortuneList142.add("一百四十一者 观所难久得脱\n\n解释：观于所遭受之困难，要经过很久，才会脱困");
        List<String> fortuneList143 = this.fortuneList;
        fortuneList143.add("一百四十二者 观所难受衰恼\n\n解释：观于所遭受的困难，会导至衰败和困扰");
        List<String> fortuneList144 = this.fortuneList;
        fortuneList144.add("一百四十三者 观所难精进脱\n\n解释：观于所遭受的困难，只要精进修行，就会脱困");
        List<String> fortuneList145 = this.fortuneList;
        fortuneList145.add("一百四十四者 观所难命当尽\n\n解释：观于所遭受的困难，将导至性命的危险，因而致死");
        List<String> fortuneList146 = this.fortuneList;
        // Indices 145 through 160 read as outcomes about an illness, its doctor, its treatment and
        // its medicine.
        fortuneList146.add("一百四十五者 观所患大不调\n\n解释：观于所患的病，是由于身体四大不调而引起的");
        List<String> fortuneList147 = this.fortuneList;
        fortuneList147.add("一百四十六者 观所患非人恼\n\n解释：观于所患的病，是由于非人鬼怪所恼，因而引起的");
        List<String> fortuneList148 = this.fortuneList;
        fortuneList148.add("一百四十七者 观所患合非人\n\n解释：观于所患的病，和鬼神非人有关");
        List<String> fortuneList149 = this.fortuneList;
        fortuneList149.add("一百四十八者 观所患可疗治\n\n解释：观于所患的病，可以经过医疗而痊愈");
        List<String> fortuneList150 = this.fortuneList;
        fortuneList150.add("一百四十九者 观所患难疗治\n\n解释：观于所患的病，难以医疗");
        List<String> fortuneList151 = this.fortuneList;
        fortuneList151.add("一百五十者 观所患精进差\n\n解释：观于所患的病，经过精进修行，可以痊愈");
        List<String> fortuneList152 = this.fortuneList;
        fortuneList152.add("一百五十一者 观所患久长苦\n\n解释：观于所患的病，会经过长久的受苦");
        List<String> fortuneList153 = this.fortuneList;
        fortuneList153.add("一百五十二者 观所患自当差\n\n解释：观于所患的病，会自然痊愈");
        List<String> fortuneList154 = this.fortuneList;
        fortuneList154.add("一百五十三者 所向医堪能治\n\n解释：观于所患的病，可经医生的医疗而痊愈");
        List<String> fortuneList155 = this.fortuneList;
        fortuneList155.add("一百五十四者 观所疗是对治\n\n解释：观于目前所医疗的，对治方法是对的");
        List<String> fortuneList156 = this.fortuneList;
        fortuneList156.add("一百五十五者 所服药当得力\n\n解释：观于目前所服用的药方，可以生效得力");
        List<String> fortuneList157 = this.fortuneList;
        fortuneList157.add("一百五十六者 观所患得除愈\n\n解释：观于所患的病苦，即将痊愈");
        List<String> fortuneList158 = this.fortuneList;
        fortuneList158.add("一百五十七者 所向医不能治\n\n解释：观于所向的医生，无法医治");
        List<String> fortuneList159 = this.fortuneList;
        fortuneList159.add("一百五十八者 观所疗非对治\n\n解释：观于所医疗的方式，不是对治的方法");
        List<String> fortuneList160 = this.fortuneList;
        fortuneList160.add("一百五十九者 所服药不得力\n\n解释：观于所服用的药方，不得力");
        List<String> fortuneList161 = this.fortuneList;
        fortuneList161.add("一百六十者 观所患命当尽\n\n解释：观于所患的病，将导致丧命");
        List<String> fortuneList162 = this.fortuneList;
        // Indices 161 through 171 read as where a person came from in a previous life; sums this
        // high need most of the 18 rolls to be large, since each round adds at most 63.
        fortuneList162.add("一百六十一者 从地狱道中来\n\n解释：前世是从地狱道中来的");
        List<String> fortuneList163 = this.fortuneList;
        fortuneList163.add("一百六十二者 从畜生道中来\n\n解释：前世是从畜生道中来的");
        List<String> fortuneList164 = this.fortuneList;
        fortuneList164.add("一百六十三者 从饿鬼道中来\n\n解释：前世是从饿鬼道中来的");
        List<String> fortuneList165 = this.fortuneList;
        fortuneList165.add("一百六十四者 从阿修罗道中来\n\n解释：前世是从阿修罗道中来的");
        List<String> fortuneList166 = this.fortuneList;
        fortuneList166.add("一百六十五者 从人道中而来\n\n解释：前世是从人道中来的");
        List<String> fortuneList167 = this.fortuneList;
        fortuneList167.add("一百六十六者 从天道中而来\n\n解释：前世是从天道中来的");
        List<String> fortuneList168 = this.fortuneList;
        fortuneList168.add("一百六十七者 从在家中而来\n\n解释：前世是从在家中来的");
        List<String> fortuneList169 = this.fortuneList;
        fortuneList169.add("一百六十八者 从出家中而来\n\n解释：前世是从出家中来的");
        List<String> fortuneList170 = this.fortuneList;
        fortuneList170.add("一百六十九者 曾值佛供养来\n\n解释：前世曾经与佛同世，并供养如来而来的");
        List<String> fortuneList171 = this.fortuneList;
        fortuneList171.add("一百七十者 曾亲供养贤圣来\n\n解释：前世曾经亲自供养圣贤而来的");
        List<String> fortuneList172 = this.fortuneList;
        fortuneList172.add("一百七十一者 曾得闻深法来\n\n解释：前世曾亲近供养得闻佛法而来的");
        List<String> fortuneList173 = this.fortuneList;
        // Indices 172 through 189 read as what follows after death, ending with the highest
        // reachable index.
        fortuneList173.add("一百七十二者 舍身已入地狱\n\n解释：命终后，会堕入地狱道");
        List<String> fortuneList174 = this.fortuneList;
        fortuneList174.add("一百七十三者 舍身已作畜生\n\n解释：命终后，将堕入畜生道，受畜生身");
        List<String> fortuneList175 = this.fortuneList;
        fortuneList175.add("一百七十四者 舍身已作饿鬼\n\n解释：命终后，将堕入饿鬼道，受饿鬼身");
        List<String> fortuneList176 = this.fortuneList;
        fortuneList176.add("一百七十五者 舍身已作阿修罗\n\n解释：命终后，将会堕入阿修罗道，受阿修罗身");
        List<String> fortuneList177 = this.fortuneList;
        fortuneList177.add("一百七十六者 舍身已生人道\n\n解释：命终后，将投入人道，受人身");
        List<String> fortuneList178 = this.fortuneList;
        fortuneList178.add("一百七十七者 舍身已为人王\n\n解释：命终后，将投身人道，受人身且为人王");
        List<String> fortuneList179 = this.fortuneList;
        fortuneList179.add("一百七十八者 舍身已生天道\n\n解释：命终后，将入天道，生于天界，受天人身");
        List<String> fortuneList180 = this.fortuneList;
        fortuneList180.add("一百七十九者 舍身已为天王\n\n解释：命终后，将入天道，生于天界，为天王");
        List<String> fortuneList181 = this.fortuneList;
        fortuneList181.add("一百八十者 舍身已闻深法\n\n解释：命终后世，来世会听闻佛法");
        List<String> fortuneList182 = this.fortuneList;
        fortuneList182.add("一百八十一者 舍身已得出家\n\n解释：舍身后世，可为出家修道");
        List<String> fortuneList183 = this.fortuneList;
        fortuneList183.add("一百八十二者 舍身已值圣僧\n\n解释：舍身后世，遇见僧宝");
        List<String> fortuneList184 = this.fortuneList;
        fortuneList184.add("一百八十三者 舍身已生兜率天\n\n解释：舍身后，生于天界之兜率天");
        List<String> fortuneList185 = this.fortuneList;
        fortuneList185.add("一百八十四者 舍身已生净佛国\n\n解释：舍身后，往生净土佛国");
        List<String> fortuneList186 = this.fortuneList;
        fortuneList186.add("一百八十五者 舍身已寻见佛\n\n解释：舍身后，亲见佛法");
        List<String> fortuneList187 = this.fortuneList;
        fortuneList187.add("一百八十六者 舍身已住下乘\n\n解释：舍身后，得证下乘佛法");
        List<String> fortuneList188 = this.fortuneList;
        fortuneList188.add("一百八十七者 舍身已住中乘\n\n解释：舍身后，得证中乘佛法");
        List<String> fortuneList189 = this.fortuneList;
        fortuneList189.add("一百八十八者 舍身已获果证\n\n解释：舍身后，可以证果位成就");
        List<String> fortuneList190 = this.fortuneList;
        // Index 189, the last entry and the highest sum the draw can produce; it is chosen only
        // when all 18 rolls are 3. An entry added after this one could never be drawn unless the
        // maximum of the roll formula grows with it.
        fortuneList190.add("一百八十九者 舍身已住上乘\n\n解释：舍身后，得证大乘佛法");
        // Returns the same object now held in the field, so the caller and the field see one list.
        return fortuneList190;
    }

    /**
     * Computes the index before building the table, then reads from the freshly built list; an
     * index at or past the list size would make get throw IndexOutOfBoundsException, which the
     * 63-per-round cap keeps from happening with 190 entries.
     */
    public final String drawFortune() {
        // Three rounds of six rolls (0-3); a non-zero roll adds roll + j * 3, giving an index from 0 to 189.
        int index = 0;
        // The three rounds are identical and independent, so the total is three samples of the
        // same per-round sum, each from 0 to 63. The average roll contribution at j=0..5 is 1.5,
        // 3.75, 6, 8.25, 10.5 and 12.75, giving 42.75 per round, so draws cluster near index 128
        // rather than the middle of the table.
        for (int i = 0; i < 3; i++) {
            // j picks a block of three values: a non-zero roll at position j adds one of 3j+1,
            // 3j+2 or 3j+3, so j=0 adds 1 to 3 and j=5 adds 16 to 18; with every roll at 3, one
            // round gives 3+6+9+12+15+18 = 63.
            for (int j = 0; j < 6; j++) {
                // Math.random returns a double in [0.0, 1.0); multiplying by 4.0 and truncating to
                // int yields 0, 1, 2 or 3, each with equal chance, and never 4.
                int roll = (int) ((Math.random() * ((double) 4)));
                // A roll of 0 contributes nothing, not even the 3j offset, which is what makes low
                // indices reachable; if zero rolls still added j*3, every round would add at least
                // 0+3+6+9+12+15 = 45.
                if (roll != 0) {
                    // Worked round: rolls 2, 0, 3, 0, 0, 1 at j=0..5 add 2, nothing, 6+3 = 9,
                    // nothing, nothing and 15+1 = 16, so this round contributes 27 to the index.
                    index += j * 3 + roll;
                }
            }
        }
        // The table is rebuilt on every draw and the field replaced; the index from the loops is
        // used unchanged as the list position, with no offset or wrap-around.
        List<String> list = buildFortuneList();
        // The stored entry goes through ChineseConverter.toLocalChinese before it leaves the
        // class, so callers receive that method's result rather than the literal text in the
        // table.
        String localChinese = ChineseConverter.toLocalChinese(list.get(index));
        // The converter's output is returned as is, with no trimming or splitting here, so any
        // separation of heading and explanation is left to the caller.
        return localChinese;
    }
}
